package com.jalsario.soreal.avatar

/**
 * 商品价格
 *
 * @param amount 若为免费该字段为 -1
 *                   若为全价 该字段为原价
 *                     若为特价 该字段为特价
 */
 sealed class SkuPrice private constructor(val amount: Int) {
   class FullPrice(amount: Int) : SkuPrice(amount)
   class SalePrice(amount: Int) : SkuPrice(amount)
   /**
    * toString returns "Free" instead of the data object's default name.
    */
   data object FreePrice : SkuPrice(-1){
      override fun toString(): String {
          return "Free"
      }
   }
}
