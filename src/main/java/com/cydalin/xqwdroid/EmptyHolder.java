/*
 * Empty class with no members or behaviour.
 */
package com.cydalin.xqwdroid;

final class EmptyHolder {}
