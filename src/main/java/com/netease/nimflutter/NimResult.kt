package com.netease.nimflutter

/** A result handed back to Dart: code 0 is success, [data] is what the call returned. */
class NimResult<T>(val code: Int, val data: T? = null)
