/*
 * Base for work items in the priority queue. Each task carries a priority, a sequence number
 * assigned by TaskQueue.add, a cancel flag and an optional tag, and subclasses supply run.
 * compareTo puts higher priority first and, within one priority, lower sequence first. finish
 * removes the task from its queue.
 */
package com.ralreno.analytics;

/**
 * 请求基类
 *
 */
abstract class Task implements Comparable<Task> {

	protected final String separator = "&#&";

	public enum Priority {
		LOW, NORMAL, HIGH, IMMEDIATE
	}

	/** tag */
	private Object tag;

	/** 队列 */
	private TaskQueue queue;

	/** 序列 */
	private Integer sequence;

	/** 是否取消 */
	private boolean canceled = false;

	Task() {
	}


	/**
	 * cancel request
	 */
	public void cancel() {
		canceled = true;
	}

	/**
	 * 比较大小
	 */
	@Override
	public int compareTo(Task other) {
		Priority left = this.getPriority();
		Priority right = other.getPriority();

		// HIGH against NORMAL gives 1 - 2 = -1, so HIGH sorts first. Two NORMAL tasks with
		// sequences 3 and 5 give -2, which keeps insertion order. Both tasks need a sequence set
		// before they are compared.
		return left == right ? this.sequence - other.sequence : right.ordinal() - left.ordinal();
	}

	/**
	 * 完成
	 */
	void finish(final String tag) {
		if (queue != null) {
			queue.remove(this);
		}
	}

	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public final int getSequence() {
		if (sequence == null) {
			throw new IllegalStateException("getSequence called before setSequence");
		}
		return sequence;
	}

	/**
	 * Returns the tag provided to setTag(), if any.
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * 去除换行符和制表符
	 */
	protected String stripNewlines(String value) {
		if (value == null)
			return value;
		return value.replaceAll("\r|\n|\t", "");
	}

	protected abstract void run();

	public boolean isCanceled() {
		return canceled;
	}

	public void setQueue(TaskQueue queue) {
		this.queue = queue;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}


	/**
	 * Associates an opaque token with this request that is used to identify the request.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (canceled == true) {
			builder.append("[X] ");
		} else {
			builder.append("[ ] ");
		}
		builder.append(getPriority() + " ");
		builder.append(sequence);
		return builder.toString();
	}
}
