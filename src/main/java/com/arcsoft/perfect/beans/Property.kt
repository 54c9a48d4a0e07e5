/*
 * Builds a string-keyed attribute map through chainable addAttribute calls.
 */
package com.arcsoft.perfect.beans

import androidx.collection.ArrayMap

class Property{

    val container = ArrayMap<String,Any>(4)

    fun addAttribute(key:String,value:Any?):Property{
        // Empty keys and null values are skipped.
        if(key.isNotEmpty() && value != null){
            container.put(key,value);
        }
        return this@Property
    }
}
