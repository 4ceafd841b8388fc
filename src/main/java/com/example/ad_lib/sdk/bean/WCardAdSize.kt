/*
 * Holds an ad card's width, height and size name, plus two shared preset sizes.
 */
package com.example.ad_lib.sdk.bean

import StringCipher.StringLookup

class WCardAdSize(var width:Int, var height:Int, var sizeName:String) {

    /**
     * Each preset is one shared instance with mutable fields, so any change is seen everywhere.
     */
    companion object{
        val SIZE640X360 = WCardAdSize(640,360,StringLookup.lookup("",""))
        val SIZE300X250 = WCardAdSize(300,250,StringLookup.lookup("",""))

    }
}
