/*
 * Callback fired when the assistant has finished playing its replies for one chat and topic.
 */
package unnamed;

/**
 * 智能助手某会话某话题的回复播放完毕.
 */
public interface AiQueueEndListener {
    void onQueueEnd(String chatId, String topic);
}
