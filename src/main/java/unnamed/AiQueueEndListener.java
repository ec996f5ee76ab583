package unnamed;

public interface AiQueueEndListener { //SKEL
}
