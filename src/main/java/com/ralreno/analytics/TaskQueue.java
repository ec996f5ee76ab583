/*
 * Priority queue of Task objects. Each task is stamped with this queue and a rising sequence
 * number on add, and a TaskDispatcher started on the same queue consumes them. cancelAll marks
 * matching tasks as canceled without removing them. remove, reached through Task.finish, takes a
 * finished task out.
 */
package com.ralreno.analytics;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 队列
 *
 */
class TaskQueue {

    private Context context;

    private TaskDispatcher dispatcher;
    
    private AtomicInteger sequence = new AtomicInteger(); // 序列号生成器
	private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<Task>();  // 定义队列

	public TaskQueue(Context context) {
		this.context= context;
	}

	/**
	 * 加入队列
	 */
	public Task add(Task action) {
	    action.setQueue(this);
	    // The sequence must be set before insertion, because the priority queue calls compareTo on
	    // insert and compareTo reads it.
	    action.setSequence(nextSequence());
        queue.add(action);
		return action;
	}

	public void cancelAll(Object tag) {
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		cancelAll(new Filter() {
			@Override
			public boolean matches(Task action) {
				// Tags are compared by identity, not by equals.
				return action.getTag() == tag;
			}
		});
	}

	/**
	 * 取消所有匹配的请求
	 */
	public void cancelAll(Filter filter) {
		synchronized (queue) {
			for (Task action : queue) {
				if (filter.matches(action)) {
					action.cancel();
				}
			}
		}
	}

	void remove(Task request) {
		synchronized (queue) {
			queue.remove(request);
		}
	}
	
	public int nextSequence() {
		return sequence.incrementAndGet();
	}

	/**
	 * 启动分发线程
	 */
	public void start() {
		// quit is called on any earlier dispatcher before a new one takes over the same queue.
		stop();
		dispatcher = new TaskDispatcher(queue);
		dispatcher.start();
	}


	/**
	 * 停止分发线程
	 */
	public void stop() {
		if (dispatcher != null) {
			dispatcher.quit();
		}

	}


	public interface Filter {
		boolean matches(Task action);
	}

}
