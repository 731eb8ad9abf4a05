/*
 * Runs background work one task at a time on a single shared thread, in submission order.
 */
package com.bratatro.citygroup.business.utilitie

import java.util.concurrent.Executors

private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

/**
 * 在单线程的IO线程池中执行
 */
fun runOnIoThread(f: ()-> Unit) {
	IO_EXECUTOR.execute(f)
}
