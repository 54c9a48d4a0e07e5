/*
 * Base for engines that share ownership through a reference count: retainRef and releaseRef change
 * the count under the object's lock, and cleanMemory runs when the count reaches zero and again at
 * finalization.
 */
package arcsoft.pssg.aplmakeupprocess;

public abstract class APLBaseEngine {

	protected int m_refCount;
	
	@Override
	protected void finalize() throws Throwable {
		cleanMemory();
		super.finalize();
	}
	
	/**
	 * 释放引用
	 * 
	 * @return 返回引用计数
	 */
	public synchronized int releaseRef() {
		// A new engine starts at 0, so a retainRef must come before the matching releaseRef for
		// cleanup to run on the step from 1 to 0.
		if (--m_refCount == 0) {
			cleanMemory();
		}
		return m_refCount;
	}

	/**
	 * 添加引用
	 * 
	 * @return 返回引用计数
	 */
	public synchronized int retainRef() {
		m_refCount++;
		return m_refCount;
	}

	/**
	 * 清理各种数据
	 */
	protected abstract void cleanMemory();
}
