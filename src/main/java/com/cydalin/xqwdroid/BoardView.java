/*
 * Draws a 9-by-10 game board, its pieces, status text and two optional toolbars on a SurfaceView,
 * using a render thread that this class starts itself. The constructor picks a size set, loads and
 * scales every bitmap from assets and works out the pixel layout. startMove stores a SearchState
 * snapshot in pendingState. The run loop redraws that snapshot about every 16 ms while the surface
 * exists, and drops it once drawBoard reports that no animation frames remain. Touches are turned
 * into toolbar button ids or board squares and passed to the abstract onButtonTouch, onMove and
 * onMoveRejected. setDarkMode retints every cached bitmap, and setPieceSet can build rotated piece
 * images.
 */
package com.cydalin.xqwdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydalin.chess.Position;
import com.cydalin.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

abstract class BoardView extends SurfaceView
		implements SurfaceHolder.Callback, Runnable {
	/**
	 * Every per-size table below has SIZE_COUNT entries, all indexed by the same sizeIndex.
	 * screenSizes also names the asset folder for that size, so index 2 loads from "480/".
	 */
	static final int SIZE_COUNT = 7;
	static final int[] screenSizes =
			{240, 320, 480, 540, 720, 800, 1080};

	/**
	 * Square pitch in pixels at the base width of the same index, scaled in the constructor when
	 * the view is wider.
	 */
	private static final int[] pieceSizes =
			{26, 35, 53, 57, 76, 88, 114};
	private static final int[] textSizes =
			{16, 20, 26, 28, 34, 36, 44};
	/**
	 * Each of the four rows of the captured-piece display has eight slots, and each slot holds a
	 * piece code. updateCounts shows a slot's code only when at most countLimits of that code
	 * remain. For example, row 1 gives code 14 to slots 1 to 5 with limits 0 to 4, so if 3 remain,
	 * only the slots with limits 3 and 4 show a piece.
	 */
	private static final int[][] countIndexes = {
			{9, 9, 10, 10, 11, 11, 12, 12},
			{8, 14, 14, 14, 14, 14, 13, 13},
			{16, 22, 22, 22, 22, 22, 21, 21},
			{17, 17, 18, 18, 19, 19, 20, 20}
	};
	private static final int[][] countLimits = {
			{0, 1, 0, 1, 0, 1, 0, 1},
			{0, 0, 1, 2, 3, 4, 0, 1},
			{0, 0, 1, 2, 3, 4, 0, 1},
			{0, 1, 0, 1, 0, 1, 0, 1}
	};
	/**
	 * Asset names per piece set, indexed by piece code; only codes 8 to 23 have names and are ever
	 * loaded.
	 */
	private static final String[][] pieceNames = {{
			null, null, null, null,
			null, null, null, null, "rk", "ra", "rb", "rn",
			"rr", "rc", "rp", "rkm", "bk", "ba", "bb", "bn", "br", "bc", "bp", "bkm"
	}, {
			null, null, null, null, null,
			null, null, null, "rk2", "ra2", "rb2", "rn2", "rr2",
			"rc2", "rp2", "rkm2", "bk2", "ba2", "bb2", "bn2", "br2", "bc2", "bp2", "bkm2"
	}};
	/**
	 * toolbarSizes is both the button bitmap size and the asset folder, and 0 at index 0 means no
	 * toolbar assets exist; toolbarPaddings is the height of each toolbar strip.
	 */
	private static final int[] toolbarSizes = {0, 64, 96, 96, 144, 144, 192};
	private static final int[] toolbarPaddings = {0, 35, 41, 41, 62, 62, 82};
	/**
	 * Indexed by the button type from state.buttons.actions; each button has sprites _0
	 * (disabled), _1 (enabled) and _2 (pressed).
	 */
	private static final String[] buttonNames = {
		"newgame", "retract", "draw", "resign", "hint", "retry", "next",
		"settings", "quote", "feedback", "about", "exit"
	};

	/**
	 * pieceSet values at or above typeCount select the rotated images, which setPieceSet builds
	 * from the last set.
	 */
	private static final int typeCount = pieceNames.length;
	private static Random random = new Random();

	private static Paint darkPaint, lightPaint;

	static {
		darkPaint = new Paint();
		lightPaint = new Paint();
		// darkPaint scales each RGB channel by 128/255, and lightPaint's matrix doubles RGB and
		// keeps alpha, so the two roughly undo each other apart from clipping at 255.
		darkPaint.setColorFilter(new LightingColorFilter(128 << 16 | 128 << 8 | 128, 0));
		lightPaint.setColorFilter(new ColorMatrixColorFilter(new float[] {
				2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 1, 0
		}));
	}

	/**
	 * Draws the source through the chosen paint into a new ARGB_8888 bitmap; callers replace their
	 * field with the result.
	 */
	private static Bitmap tint(Bitmap srcBitmap, boolean darkMode) {
		Bitmap dstBitmap = Bitmap.createBitmap(
				srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(dstBitmap).drawBitmap(srcBitmap, 0, 0, darkMode ? darkPaint : lightPaint);
		return dstBitmap;
	}

	/**
	 * Set by the surface callbacks; both the render loop and startMove's wait loop poll it.
	 */
	private volatile boolean surfaceReady = false;

	private int viewWidth;
	private int viewHeight;

	private int baseWidth;
	private int buttonWidth;
	private int toolbarHeight;
	private int pieceSize;
	private int buttonSpacing;
	private int buttonOffset;

	/**
	 * Screen square under the finger, with 0 meaning none; onTouchEvent uses it to report hover
	 * changes only once.
	 */
	private volatile int hoverIndex = 0;
	/**
	 * Angle index from 0 to 23 (15-degree steps) for each display square, used only with the
	 * rotated piece set.
	 */
	private volatile int[] randomOffsets = new int[256];

	private int textColor = Color.BLUE;

	// Cache Bitmaps in ARGB_8888
	private volatile Bitmap backgroundBitmap;
	private volatile Bitmap boardBitmap;
	private volatile Bitmap selectedBitmap;
	private volatile Bitmap moveBitmap;
	private volatile Bitmap[][] pieceBitmaps = new Bitmap[typeCount][24];
	private volatile Bitmap[][] rotatedBitmaps = null;
	private volatile Bitmap shadowHorizontal, shadowVertical;
	private volatile Bitmap highlightHorizontal, highlightVertical;
	private volatile Bitmap toolbarBitmap = null;
	private volatile Bitmap[][] buttonBitmaps =
			new Bitmap[buttonNames.length][24];
	private volatile Paint textPaint = new Paint();

	private int backgroundWidth, backgroundHeight;
	private int boardX, boardY;
	private int gridX, gridY;
	private int startX, startY;
	private int pieceOriginX, pieceOriginY;
	private int textTop, textBottom;

	/**
	 * Hands a snapshot from startMove to the render thread; it is null when nothing needs drawing.
	 */
	private AtomicReference<SearchState> pendingState = new AtomicReference<>(null);
	volatile int pieceSet = 0;
	volatile boolean hoverEnabled = true, darkMode = false,
			showCaptures = false, toolbarVisible = true, boardFlipped = false,
			running = true;
	volatile String statusTop = "", statusMiddle = "", statusBottom = "";

	/**
	 * Scales by viewWidth/baseWidth. For example, with base 480 and a 600-pixel view, a 53-pixel
	 * image becomes 53*600/480 = 66.
	 */
	private Bitmap loadBitmap(Context context, String path) throws IOException {
		InputStream is = context.getAssets().open(path);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return baseWidth == viewWidth ? bitmap : Bitmap.createScaledBitmap(
				bitmap, bitmap.getWidth() * viewWidth / baseWidth,
				bitmap.getHeight() * viewWidth / baseWidth, true);
	}

	BoardView(Context context, int width, int height, int sizeIndex) {
		super(context);
		viewWidth = width;
		viewHeight = height;

		int toolbarSize;
		int textSize;
		// The tables are scaled only when the view is at least 120 pixels wider than the size set.
		// For example, set 320 on a 480-wide view gives pieceSize 35*480/320 = 52. Otherwise the
		// table values are used as they are, and baseWidth = viewWidth makes loadBitmap skip
		// scaling.
		if (viewWidth >= screenSizes[sizeIndex] + 120) {
			baseWidth = screenSizes[sizeIndex];
			toolbarSize = toolbarSizes[sizeIndex];
			buttonWidth = toolbarSize * viewWidth / baseWidth;
			toolbarHeight = toolbarPaddings[sizeIndex] * viewWidth / baseWidth;
			pieceSize = pieceSizes[sizeIndex] * viewWidth / baseWidth;
			textSize = textSizes[sizeIndex] * viewWidth / baseWidth;
		} else {
			baseWidth = viewWidth;
			toolbarSize = toolbarSizes[sizeIndex];
			buttonWidth = toolbarSize;
			toolbarHeight = toolbarPaddings[sizeIndex];
			pieceSize = pieceSizes[sizeIndex];
			textSize = textSizes[sizeIndex];
		}
		// Each toolbar row holds five buttons, each centred in a fifth of the width; at 480 wide
		// with 96-pixel buttons the offset is 0.
		buttonSpacing = viewWidth / 5;
		buttonOffset = (buttonSpacing - buttonWidth) / 2;
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.background).copy(Bitmap.Config.ARGB_8888, true);
		try {
			String screenSize = screenSizes[sizeIndex] + "";
			// The smallest size set ships its board as PNG, and the others ship it as JPEG.
			String boardFile = screenSize + "/board." +
					(sizeIndex == 0 ?  "png" : "jpg");
			boardBitmap = loadBitmap(context, boardFile);
			selectedBitmap = loadBitmap(context, screenSize + "/selected.png");
			moveBitmap = loadBitmap(context, screenSize + "/selected2.png");
			for (int i = 0; i < typeCount; i ++) {
				for (int j = 8; j < 24; j ++) {
					pieceBitmaps[i][j] = loadBitmap(context, screenSize + "/" +
							pieceNames[i][j] + ".png");
				}
			}
			// Size index 0 has toolbarSize 0, so no toolbar assets load and toolbarBitmap stays
			// null.
			if (toolbarSize > 0) {
				String sToolbarSize = toolbarSize + "";
				toolbarBitmap = loadBitmap(context, sToolbarSize + "/toolbar.png");
				for (int j = 0; j < buttonNames.length; j ++) {
					for (int k = 0; k < 3; k ++) {
						buttonBitmaps[j][k] = loadBitmap(context, sToolbarSize +
								"/" + buttonNames[j] + "_" + k + ".png");
					}
				}
			}
		} catch (IOException e) {
			// A missing asset aborts construction.
			throw new RuntimeException(e);
		}

		// Translucent bands one square thick that span the board's full width or height; drawBoard
		// draws the highlight pair across the hovered square's rank and file.
		shadowHorizontal = Bitmap.createBitmap(boardBitmap.getWidth(),
				pieceSize, Bitmap.Config.ARGB_8888);
		shadowHorizontal.eraseColor(0x80ffff80);
		shadowVertical = Bitmap.createBitmap(pieceSize,
				boardBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		shadowVertical.eraseColor(0x80ffff80);
		highlightHorizontal = Bitmap.createBitmap(boardBitmap.getWidth(),
				pieceSize, Bitmap.Config.ARGB_8888);
		highlightHorizontal.eraseColor(0x80ffffff);
		highlightVertical = Bitmap.createBitmap(pieceSize,
				boardBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		highlightVertical.eraseColor(0x80ffffff);

		backgroundWidth = backgroundBitmap.getWidth();
		backgroundHeight = backgroundBitmap.getHeight();
		// The board image and the 9-by-10 square grid are both centred. Square coordinates are
		// offset by 3 (onTouchEvent adds 3), so startX sits three squares left of gridX, and file
		// 3 maps to gridX. pieceOrigin centres a selectedBitmap-sized image within a square.
		boardX = (viewWidth - boardBitmap.getWidth()) / 2;
		boardY = (viewHeight - boardBitmap.getHeight()) / 2;
		gridX = (viewWidth - pieceSize * 9) / 2;
		gridY = (viewHeight - pieceSize * 10) / 2;
		int pieceOrigin = (pieceSize - selectedBitmap.getWidth()) / 2;
		startX = gridX - pieceSize * 3;
		startY = gridY - pieceSize * 3;
		pieceOriginX = startX + pieceOrigin;
		pieceOriginY = startY + pieceOrigin;

		// Gives every square a starting angle for the rotated piece set.
		for (int i = 0; i < 256; i ++) {
			randomOffsets[i] = random.nextInt(24);
		}

		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		Rect rect = new Rect();
		// Measures the whole ten-character sample string so that textTop (negative) and textBottom
		// can place the status lines.
		textPaint.getTextBounds("\u8bf8\u845b\u4eae (2400)", 0, 10, rect);
		textTop = rect.top; textBottom = rect.bottom;
		Log.d("Draw", "textTop = " + textTop + ", textBottom = " + textBottom);

		// The render thread starts at once but only draws after surfaceCreated sets surfaceReady.
		getHolder().addCallback(this);
		new Thread(this).start();
	}

	/**
	 * Applied to board squares before drawing them, and to touched screen squares before they go
	 * to onMove.
	 */
	final int toDisplayIndex(int sq) {
		return boardFlipped ? Position.squareFlip(sq) : sq;
	}

	/**
	 * When rotated pieces are in use, the moved piece keeps its angle, give or take two steps;
	 * adding 24 before the modulo keeps the result in 0 to 23, so 0 - 2 becomes 22.
	 */
	final void shuffleOffset(int sqSrc, int sqDst) {
		if (pieceSet >= typeCount) {
			randomOffsets[sqDst] = (randomOffsets[sqSrc] +
					random.nextInt(5) - 2 + 24) % 24;
		}
	}

	private Bitmap getPieceBitmap(int pc, int sq) {
		// sq is a display square that picks the random angle for that square.
		return pieceSet < typeCount ? pieceBitmaps[pieceSet][pc] :
				rotatedBitmaps[pc][randomOffsets[sq]];
	}

	/**
	 * Builds the 24-by-24 rotated table once, on the first switch to the rotated set. It lays the
	 * 16 images of the last set in a 4-by-4 grid on one sheet with pitch r2. For size 53: r0 =
	 * 26.5, r2 ≈ 63.98, r4 ≈ 244.93, so the sheet is 245 pixels wide.
	 */
	final void setPieceSet(int pieceSet) {
		this.pieceSet = pieceSet;
		if (pieceSet < typeCount || rotatedBitmaps != null) {
			return;
		}
		long startTime = System.currentTimeMillis();

		int size = selectedBitmap.getWidth();
		double r0 = 0.5 * size;
		double r2 = size + (Math.sqrt(2) - 1) * r0;
		double r4 = 3 * r2 + size;
		int size2 = (int) Math.ceil(r4);
		Bitmap pieceBitmap = Bitmap.createBitmap(
				size2, size2, Bitmap.Config.ARGB_8888);
		Bitmap[] pieceBitmapTypes =
				pieceBitmaps[typeCount - 1];

		Canvas canvas = new Canvas(pieceBitmap);
		for (int j = 0; j < 4; j ++) {
			float y = (float) (j * r2);
			int k = j * 4 + 8;
			for (int l = 0; l < 4; l ++) {
				canvas.drawBitmap(pieceBitmapTypes[k + l],
						(float) (l * r2), y, null);
			}
		}
		// For each 15-degree step, the whole sheet is rotated and each piece is cut out around its
		// rotated centre.
		rotatedBitmaps = new Bitmap[24][24];
		for (int i = 0; i < 24; i ++) {
			double sinTheta = Math.sin(i * (Math.PI / 12));
			double cosTheta = Math.cos(i * (Math.PI / 12));
			double x0, y0;
			// createBitmap shifts rotated content so that its bounding box starts at 0. Each
			// branch gives that shift for one 90-degree quadrant; in the first quadrant the corner
			// (0,r4) moves to x = -r4*sin, so x0 = r4*sin.
			if (i < 6) {
				x0 = r4 * sinTheta;
				y0 = 0;
			} else if (i < 12) {
				x0 = r4 * (sinTheta - cosTheta);
				y0 = -r4 * cosTheta;
			} else if (i < 18) {
				x0 = -r4 * cosTheta;
				y0 = -r4 * (sinTheta + cosTheta);
			} else {
				x0 = 0;
				y0 = -r4 * sinTheta;
			}
			// Subtracting r0 turns the rotated centre into the top-left corner of the size-by-size
			// crop.
			x0 -= r0;
			y0 -= r0;

			Matrix matrix = new Matrix();
			matrix.setRotate(15 * i);
			Bitmap rotatedPieceBitmap = Bitmap.createBitmap(pieceBitmap,
					0, 0, size2, size2, matrix, true);
			for (int j = 0; j < 4; j ++) {
				double y = j * r2 + r0;
				int k = j * 4 + 8;
				for (int l = 0; l < 4; l ++) {
					double x = l * r2 + r0;
					rotatedBitmaps[k + l][i] = Bitmap.createBitmap(rotatedPieceBitmap,
							(int) (x * cosTheta + x0 - y * sinTheta),
							(int) (x * sinTheta + y0 + y * cosTheta),
							size, size);
				}
			}
		}

		Log.d("Draw", "Init Rotated Bitmaps OK: " +
				(System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * The early return stops a repeated call from tinting twice, which would compound the effect.
	 * Every cached bitmap, including rotated and toolbar ones when they exist, is replaced with a
	 * tinted copy.
	 */
	final void setDarkMode(boolean darkMode) {
		if (this.darkMode == darkMode) {
			return;
		}
		this.darkMode = darkMode;
		long startTime = System.currentTimeMillis();

		backgroundBitmap = tint(backgroundBitmap, darkMode);
		boardBitmap = tint(boardBitmap, darkMode);
		selectedBitmap = tint(selectedBitmap, darkMode);
		moveBitmap = tint(moveBitmap, darkMode);
		for (int i = 0; i < typeCount; i ++) {
			for (int j = 8; j < 24; j ++) {
				pieceBitmaps[i][j] = tint(pieceBitmaps[i][j], darkMode);
			}
		}
		if (rotatedBitmaps != null) {
			for (int i = 8; i < 24; i ++) {
				for (int j = 0; j < 24; j ++) {
					rotatedBitmaps[i][j] = tint(rotatedBitmaps[i][j], darkMode);
				}
			}
		}
		if (toolbarBitmap != null) {
			toolbarBitmap = tint(toolbarBitmap, darkMode);
			for (int j = 0; j < buttonNames.length; j ++) {
				for (int k = 0; k < 3; k ++) {
					buttonBitmaps[j][k] = tint(buttonBitmaps[j][k], darkMode);
				}
			}
		}
		shadowHorizontal = tint(shadowHorizontal, darkMode);
		shadowVertical = tint(shadowVertical, darkMode);
		highlightHorizontal = tint(highlightHorizontal, darkMode);
		highlightVertical = tint(highlightVertical, darkMode);

		// Lighten or Darken Text Color
		if (darkMode) {
			// Masking with 0xfefefe before the right shift halves each channel without a low bit
			// spilling into its neighbour, so blue 0xff becomes 0x7f, and lightening doubles it
			// back to 0xfe.
			textColor = (textColor & ~0xffffff) |
					((textColor & 0xfefefe) >> 1);
		} else {
			textColor = (textColor & ~0xffffff) |
					((textColor & 0xffffff) << 1);
		}
		textPaint.setColor(textColor);

		Log.d("Draw", "Lighten or Darken Bitmaps OK: " +
				(System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * Counts each piece code in the snapshot and fills state.missing with the code for each
	 * captured-piece slot, or 0. When the board is flipped, the rows are read in reverse so that
	 * each side's row follows its side.
	 */
	private void updateCounts(SearchState state) {
		int[] cp = new int[24];
		for (int i = 16; i < 24; i ++) {
			cp[i] = 0;
		}
		for (int i = 0; i < 256; i ++) {
			if (state.squares[i] > 0) {
				cp[state.squares[i]] ++;
			}
		}
		for (int j = 0; j < 4; j ++) {
			int k = boardFlipped ? 3 - j : j;
			for (int l = 0; l < 8; l ++) {
				state.missing[j][l] = cp[countIndexes[k][l]] > countLimits[k][l] ?
						0 : countIndexes[k][l];
			}
		}
	}

	/**
	 * Returns true only for a frame with no animation left; on false, run keeps the snapshot and
	 * calls again on the next frame.
	 */
	private boolean drawBoard(Canvas canvas, SearchState state) {
		for (int x = 0; x < viewWidth; x += backgroundWidth) {
			for (int y = 0; y < viewHeight; y += backgroundHeight) {
				canvas.drawBitmap(backgroundBitmap, x, y, null);
			}
		}
		canvas.drawBitmap(boardBitmap, boardX, boardY, null);
		for (int sq = 0; sq < 256; sq ++) {
			// While sliding, the moving piece is skipped here and drawn at its interpolated spot.
			// Otherwise the checked king is skipped so that it can be drawn last, shaking or on
			// top.
			if (Position.inBoard(sq) && (state.slideSteps == 0 ?
					sq != state.kingSquare : sq != state.src)) {
				int pc = state.squares[sq];
				if (pc > 0) {
					drawPiece(canvas, getPieceBitmap(pc, toDisplayIndex(sq)), sq);
				}
			}
		}

		if (showCaptures) {
			// Pieces missing from the board, drawn beside it
			for (int j = 0; j < 4; j ++) {
				// Rows 0 and 1 go two and three squares above the grid, and rows 2 and 3 go just
				// below it (ranks -3, -2, 10, 11). All are shifted half a square, with slots in
				// columns 0 to 7.
				int k = j < 2 ? j - 3 : j + 8;
				int y = (k + 3) * pieceSize + pieceOriginY +
						pieceSize / 2;
				for (int l = 0; l < 8; l ++) {
					int pc = state.missing[j][l];
					if (pc != 0) {
						int ll = l + 3;
						int x = ll * pieceSize + pieceOriginX +
								pieceSize / 2;
						canvas.drawBitmap(getPieceBitmap(pc,
								Position.coordXY(ll, k + 3)), x, y, null);
					}
				}
			}
		}

		// statusTop ends half a square above the grid. statusMiddle starts half a square below it,
		// and statusBottom follows one text line lower.
		canvas.drawText(statusTop, viewWidth / 2,
				gridY - pieceSize / 2 - textBottom, textPaint);
		canvas.drawText(statusMiddle, viewWidth / 2,
				viewHeight - gridY + pieceSize / 2 - textTop, textPaint);
		canvas.drawText(statusBottom, viewWidth / 2,
				viewHeight - gridY + pieceSize / 2 - textTop * 2 + textBottom, textPaint);

		if (toolbarVisible && toolbarHeight > 0) {
			// Tiled Toolbar
			for (int x = 0; x < viewWidth; x += toolbarHeight) {
				canvas.drawBitmap(toolbarBitmap, x, 0, null);
				canvas.drawBitmap(toolbarBitmap, x,
						viewHeight - toolbarHeight, null);
			}
			// Buttons 0 to 4 sit in the bottom strip and 5 to 9 in the top strip, matching the ids
			// produced by onTouchEvent.
			for (int j = 0; j < 10; j ++) {
				int x = buttonOffset + buttonSpacing * (j % 5);
				int y = j < 5 ? viewHeight - toolbarHeight : 0;
				int type = state.buttons.actions[j];
				int sprite;
				// pressed marks which button is held down.
				if (state.buttons.pressed == j) {
					sprite = 2;  // Pressed
				} else {
					sprite = state.buttons.enabled[j] ? 1 : 0;
				}
				canvas.drawBitmap(buttonBitmaps[type][sprite], x, y, null);
			}
		}

		// Slide animation: slideSteps counts 7..1, moving a step of 1/8 of a square per frame from
		// source to destination.
		if (state.slideSteps > 0) {
			// Animation Effect: Move Source to Destination
			int pc = state.squares[state.src];
			int sqSrc = toDisplayIndex(state.src);
			int sqDst = toDisplayIndex(state.dst);
			// The position is a weighted average of source and destination; at slideSteps 7 it is
			// 1/8 of the way from source to destination.
			int x = pieceOriginX + (Position.fileX(
					sqDst) * (8 - state.slideSteps) + Position.fileX(
					sqSrc) * state.slideSteps) * pieceSize / 8;
			int y = pieceOriginY + (Position.rankY(
					sqDst) * (8 - state.slideSteps) + Position.rankY(
					sqSrc) * state.slideSteps) * pieceSize / 8;
			canvas.drawBitmap(getPieceBitmap(pc, sqSrc), x, y, null);
			state.slideSteps --;

			// Once the slide ends, the move is committed into the snapshot, a 20-frame king shake
			// starts if the side to move is in check, and the piece's angle carries over.
			if (state.slideSteps == 0) {
				state.squares[state.dst] = state.squares[state.src];
				state.squares[state.src] = 0;
				// Start shaking the king
				if (state.kingSquare > 0) {
					state.shakeFrames = 20;
				}
				shuffleOffset(sqSrc, sqDst);
			}
			// Recomputed because the captured piece has now left the snapshot.
			updateCounts(state);
		} else if (state.shakeFrames > 0) {
			// Animation Effect: Shake
			int sqKing = toDisplayIndex(state.kingSquare);
			int amplitude = state.shakeFrames / 2;
			// Alternates sides with shrinking amplitude, e.g. shakeFrames 20 gives offset -10.
			int offset = amplitude * (amplitude % 2 != 0 ? -1 : 1);
			int x = pieceOriginX + Position.fileX(sqKing) * pieceSize + offset;
			int y = pieceOriginY + Position.rankY(sqKing) * pieceSize;
			canvas.drawBitmap(getPieceBitmap(state.kingPiece, sqKing), x, y, null);
			state.shakeFrames --;
		} else if (state.blink != 0) {
			// Animation Effect: Blink moving Piece
			if (state.kingSquare > 0) {
				drawPiece(canvas, getPieceBitmap(state.kingPiece,
						toDisplayIndex(state.kingSquare)), state.kingSquare);
			}
			// blink flips sign each frame and never reaches 0 here. This frame therefore keeps
			// alternating between source and destination every 256 ms, holding the render thread,
			// until startMove replaces the pending state.
			drawPiece(canvas, moveBitmap, state.blink > 0 ? // Source or Destination
					state.src : state.dst);
			try {
				Thread.sleep(256);
			} catch (InterruptedException e) {
				// Do nothing
			}
			state.blink = -state.blink;
		} else {
			// A still frame: the checked king is drawn on top, then the last move or the current
			// selection is marked, then the hover bands are drawn.
			if (state.kingSquare > 0) {
				drawPiece(canvas, getPieceBitmap(state.kingPiece,
						toDisplayIndex(state.kingSquare)), state.kingSquare);
			}
			// Mark Source and Destination
			if (state.selected == 0) {
				if (state.src > 0) {
					drawPiece(canvas, selectedBitmap, state.src);
				}
				if (state.dst > 0) {
					drawPiece(canvas, selectedBitmap, state.dst);
				}
			} else {
				drawPiece(canvas, selectedBitmap, state.selected);
			}
			if (state.hover > 0) {
				int sqHit = toDisplayIndex(state.hover);
				canvas.drawBitmap(highlightHorizontal, boardX,
						startY + Position.rankY(sqHit) * pieceSize, null);
				canvas.drawBitmap(highlightVertical,
						startX + Position.fileX(sqHit) * pieceSize,
						boardY, null);
			}
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		long nextTime = 0;
		while (running) {
			// Polls every 16 ms until the surface exists.
			if (!surfaceReady) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					// Do nothing
				}
				continue;
			}
			long sleepTime = nextTime - System.currentTimeMillis();
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
			// Paces frames about 16 ms apart.
			nextTime = System.currentTimeMillis() + 16;

			SearchState state = pendingState.get();
			if (state == null) {
				continue;
			}
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				if (drawBoard(canvas, state)) {
					// compareAndSet keeps a newer state that startMove stored while this frame was
					// being drawn.
					pendingState.compareAndSet(state, null);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	final void startMove(Position pos, int selected, int move, int hover,
			boolean animate, BoardSettings buttons) {
		// Logs the caller's stack frame.
		Log.d("Draw", "\tat " + new Throwable().getStackTrace()[1]);
		SearchState state = new SearchState();
		System.arraycopy(pos.squares, 0, state.squares, 0, 256);
		state.selected = selected;
		// A move of 0 means the last move in pos, which requires pos.moveCount to be at least 1.
		state.src = Position.src(move != 0 ?
				move : pos.moves[pos.moveCount - 1]);
		state.dst = Position.dst(move != 0 ?
				move : pos.moves[pos.moveCount - 1]);
		state.hover = hover;
		state.buttons = buttons;

		// Without animation, the snapshot is shown as a still frame.
		if (!animate) {
			this.updateCounts(state);
			pendingState.set(state);
			return;
		}

		if (pos.inCheck()) {
			// Locate the king of the side to move
			int pcKing = Position.sideTag(pos.side);
			// kingSquare is 0 when the king is not found; pcKing + 7 is the piece code drawn as the
			// shaking king.
			state.kingSquare = 0x00; state.kingPiece = pcKing + 7;
			for (int sq = 0; sq < 256; sq ++) {
				if (state.squares[sq] == pcKing) {
					state.kingSquare = sq;
					break;
				}
			}
		}

		if (move == 0) {
			// Undoes the last move in the snapshot (the piece goes back to its source, and the
			// captured code goes back onto the destination) so that the slide can replay it.
			state.squares[state.src] = state.squares[state.dst];
			state.squares[state.dst] = (byte) pos.captures[pos.moveCount - 1];
			state.slideSteps = 7;
		} else {
			state.blink = 1;
		}
		this.updateCounts(state);

		pendingState.set(state);
		// Blocks the caller for at most about 256 ms while the slide runs, and stops sooner if the
		// slide ends or the surface goes away.
		for (int j = 0; j < 16 && surfaceReady && state.slideSteps > 0; j ++) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
	}

	/**
	 * Takes a board square and flips it to its screen position before computing pixels.
	 */
	private void drawPiece(Canvas canvas, Bitmap pieceBitmap, int sq) {
		int sq2 = toDisplayIndex(sq);
		int x = pieceOriginX + Position.fileX(sq2) * pieceSize;
		int y = pieceOriginY + Position.rankY(sq2) * pieceSize;
		canvas.drawBitmap(pieceBitmap, x, y, null);
	}

	/**
	 * onMove receives a board square and returns whether the touch was accepted. onButtonTouch
	 * receives -1 when a finger is lifted outside the toolbars.
	 */
	abstract boolean onMove(int sq, int action, boolean updateScreen);
	abstract void onButtonTouch(int buttonId, boolean doAction);
	abstract void onMoveRejected();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2) are handled; every other action
		// is consumed and ignored.
		if (action > MotionEvent.ACTION_MOVE) {
			return true;
		}
		int xTouch = (int) event.getX(), yTouch = (int) event.getY();
		if (toolbarVisible) {
			// A touch in the top strip gives ids 5 to 9 and one in the bottom strip gives ids 0 to
			// 4, with the column from xTouch/buttonSpacing clamped to 4. DOWN shows the press, UP
			// fires the action, and MOVE does nothing.
			int buttonId = yTouch < toolbarHeight ? 5 :
					yTouch >= viewHeight - toolbarHeight ? 0 : -1;
			if (buttonId >= 0) {
				buttonId += Util.clamp(0, xTouch / buttonSpacing, 4);
				if (action == MotionEvent.ACTION_DOWN) {
					onButtonTouch(buttonId, false);
					return true;
				}
				if (action == MotionEvent.ACTION_UP) {
					onButtonTouch(buttonId, true);
				}
				return true;
			} else if (action == MotionEvent.ACTION_UP) {
				// Lifting a finger off the toolbars releases any pressed button, then board
				// handling continues.
				onButtonTouch(-1, true);
			}
		}

		if (xTouch < gridX || yTouch < gridY ||
				xTouch >= viewWidth - gridX ||
				yTouch >= viewHeight - gridY) {
			// Leaving the grid clears the hover and reports it once.
			if (hoverIndex > 0) {
				hoverIndex = 0;
				onMoveRejected();
			}
			return true;
		}

		// Converts to grid coordinates offset by 3; a touch 2.5 squares right of gridX gives
		// column 2, so x is 5.
		int x = Util.clamp(0, (xTouch - gridX) / pieceSize, 8) + 3,
				y = Util.clamp(0, (yTouch - gridY) / pieceSize, 9) + 3;
		int sq = Position.coordXY(x, y);
		boolean updateScreen = false;
		// The hover follows DOWN and MOVE and clears on UP, and updateScreen is set only when the
		// hover actually changes.
		if (hoverEnabled) {
			if (action == MotionEvent.ACTION_UP) {
				if (hoverIndex != 0) {
					hoverIndex = 0;
					updateScreen = true;
				}
			} else {
				if (sq != hoverIndex) {
					hoverIndex = sq;
					updateScreen = true;
				}
			}
		}
		boolean validMove = onMove(toDisplayIndex(sq), action, updateScreen);
		if (updateScreen && !validMove) {
			onMoveRejected();
		}
		return true;
	}

	@Override
	public void surfaceChanged(
			SurfaceHolder holder, int format, int width, int height) {
		// Do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Lets the render loop and the startMove wait loop proceed.
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pauses drawing until the surface is created again.
		surfaceReady = false;
	}
}
