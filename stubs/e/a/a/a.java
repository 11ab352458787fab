package e.a.a;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the obfuscated JSON helper of the game's build: hands on to fastjson.
 */
public class a {

    /** The object as JSON text. */
    public static String p(Object object) {
        return JSON.toJSONString(object);
    }

    /** The JSON text as an object of the given class. */
    public static <T> T k(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
