package app.cook;

import android.content.Context;

/** Makes the handler of the Meishijie recipe app, as KtvHandlerFactory does for karaoke apps. */
public class MeishiHandlerFactory {
    public CommandHandler create(Context context) {
        return new MeishiCookHandler(context);
    }
}
