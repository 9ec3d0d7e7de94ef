package kr.co.lanretra.terravpn.util;

import java.util.HashMap;

/**
 * In-memory values handed from one screen to the next (for example "payment_item" from the
 * payment list to the payment detail screen). Lost when the process ends.
 */
public class ParameterManager {

    private static ParameterManager instance;

    private final HashMap<String, Object> parameters = new HashMap<>();

    public static synchronized ParameterManager getInstance() {
        if (instance == null) {
            instance = new ParameterManager();
        }
        return instance;
    }

    public synchronized void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public synchronized Object getParameter(String key) {
        return parameters.get(key);
    }

    public synchronized void erase(String key) {
        parameters.remove(key);
    }
}
