package com.example.ad_lib.sdk.bean

/** A remote-config list of pairs as Gson reads it: each item is [value, id] with both as strings. */
class NativeIdList : ArrayList<List<Any>>()
