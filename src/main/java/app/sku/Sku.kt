package app.sku

import androidx.annotation.Keep
import com.jalsario.soreal.avatar.SkuPrice

/**
 * A style offered for sale: its code, its title and what it costs.
 */
@Keep
class Sku(val styleCode: String, val title: String, val price: SkuPrice)
