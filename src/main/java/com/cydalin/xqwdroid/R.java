package com.cydalin.xqwdroid;

public final class R {
}
