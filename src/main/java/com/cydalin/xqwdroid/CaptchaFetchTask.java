/*
 * Downloads a captcha image for the loader's session off the UI thread, then shows it in the
 * loader's image view or, when no image came back, a toast.
 */
package com.cydalin.xqwdroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.util.HttpUtil;

import java.io.IOException;

final class CaptchaFetchTask extends AsyncTask<Void, Void, Bitmap> {
	final CaptchaLoader loader;

	CaptchaFetchTask(CaptchaLoader loader) {
		this.loader = loader;
	}

	private Bitmap fetchCaptcha() {
		ByteArrayBuffer blob = new ByteArrayBuffer();
		try {
			HttpUtil.request("http://www.chessapp.example/users/?cmd=captcha&session_id=" +
					loader.sessionId, null, blob, null);
			// An empty response body gives null, as does a body BitmapFactory cannot decode, so
			// both cases reach the toast in onPostExecute.
			return blob.length == 0 ? null : BitmapFactory.decodeStream(blob.getInputStream());
		} catch (IOException e) {
			DialogUtil.logError(e);
			return null;
		}
	}

	@Override
	protected final Bitmap doInBackground(Void... nothing) {
		return fetchCaptcha();
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			DialogUtil.showToast(loader.context, "无法获取验证码，请稍后再试");
		} else {
			loader.imageView.setImageBitmap(bitmap);
		}
	}
}
