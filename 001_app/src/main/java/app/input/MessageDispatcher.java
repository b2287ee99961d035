/*
 * Routes an incoming JSON message by its "type" field. Jsoner turns it into the matching bean,
 * whose onMessage acts on the input method. A null input method, empty text or an unknown type
 * does nothing. Any parse or handling exception is caught and printed, so no exception reaches the
 * caller.
 */
package app.input;

import android.text.TextUtils;

import com.sharjie.whatsinput.AirInputMethod;
import com.sharjie.whatsinput.beans.AirInputEdit;
import com.sharjie.whatsinput.beans.InputEdit;
import com.sharjie.whatsinput.beans.InputKey;
import com.sharjie.whatsinput.beans.InputUpdate;
import com.sharjie.whatsinput.beans.Jsoner;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    /**
     * A missing "type" yields "", which matches no branch in dispatch; malformed JSON throws
     * JSONException.
     */
    public String getMessageType(String json) throws JSONException {
        return new JSONObject(json).optString("type", "");
    }

    public void dispatch(AirInputMethod inputMethod, String json) {
        if (inputMethod == null) {
            return;
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                String type = getMessageType(json);
                Jsoner jsoner = Jsoner.getInstance();
                if ("InputEdit".equals(type)) {
                    jsoner.fromJson(json, InputEdit.class).onMessage(inputMethod);
                } else if ("AirInputEdit".equals(type)) {
                    jsoner.fromJson(json, AirInputEdit.class).onMessage(inputMethod);
                } else if ("InputUpdate".equals(type)) {
                    jsoner.fromJson(json, InputUpdate.class).onMessage(inputMethod);
                } else if ("InputKey".equals(type)) {
                    jsoner.fromJson(json, InputKey.class).onMessage(inputMethod);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
