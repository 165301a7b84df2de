/*
 * Callback receiving one string result, such as the login value from LoginTask.
 */
package com.cydalin.xqwdroid;

interface StringCallback {
	void onResult(String arg);
}
