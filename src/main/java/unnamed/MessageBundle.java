package unnamed;

public class MessageBundle {
}
