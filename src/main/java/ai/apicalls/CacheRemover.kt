package ai.apicalls

/**
 * Removes [key] from the owner's cache when invoked.
 */
internal class CacheRemover(private val owner: AvatarModuleContext,
												private val key: String) : () -> Unit {

	/**
	 * Lets the remover be passed wherever a () -> Unit callback is expected.
	 */
	override fun invoke() {
		removeKey()
	}


	internal fun removeKey() {
		owner.cache.remove(key)
	}
}
