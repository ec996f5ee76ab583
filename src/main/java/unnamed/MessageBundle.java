package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A cached bundle of message texts by key (feedback entrance, data, ...).
 */
public class MessageBundle implements Serializable {
    public Content content;

    public static class Content implements Serializable {
        public HashMap<String, Field> fields = new HashMap<String, Field>();
    }

    public static class Field implements Serializable {
        public String text;
    }
}
