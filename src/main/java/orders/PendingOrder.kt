package orders

/**
 * An AI-style result awaiting the user's like or dislike: its order, its style and the picture's
 * id (picUuid), which the like request sends back.
 */
class PendingOrder(val orderId: Int, val styleId: Int, val picUuid: String?)
