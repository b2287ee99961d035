package com.sharjie.whatsinput;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;

import com.sharjie.inputmethod.utils.ImsConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import pair.PairManager;

@RunWith(RobolectricTestRunner.class)
public class AirInputMethodTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AirInputMethod> controller;
    private AirInputMethod ime;
    private EditText field;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        controller = Robolectric.buildService(AirInputMethod.class).create();
        ime = controller.get();
        // What the system does when the field takes focus: it starts the input method on it.
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static Button key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keyboardTypesKeys() {
        View keyboard = ime.onCreateInputView();
        key(keyboard, "h").performClick();
        key(keyboard, "i").performClick();
        assertEquals("hi", field.getText().toString());
    }

    @Test
    public void phoneMessagesPairThePhoneAndEditTheFocusedField() throws Exception {
        field.setText("old text");
        try (Socket phone = connect()) {
            Writer out = new OutputStreamWriter(phone.getOutputStream(), StandardCharsets.UTF_8);
            out.write("Pixel\n{\"type\":\"InputEdit\",\"text\":\"你好吗\"}\n{\"type\":\"InputKey\",\"code\":67}\n");
            out.flush();
            waitFor("你好");
        }
        assertEquals("Pixel", app.getSharedPreferences(PairManager.PAIRED_LIST, Context.MODE_PRIVATE).getString("Pixel", null));
    }

    @Test
    public void badOrUnknownLinesChangeNothingAndTheLinkGoesOn() throws Exception {
        try (Socket phone = connect()) {
            Writer out = new OutputStreamWriter(phone.getOutputStream(), StandardCharsets.UTF_8);
            out.write("Pixel\nnot json\n{\"type\":\"Hello\",\"text\":\"x\"}\n{\"text\":\"y\"}\n{\"type\":\"AirInputEdit\",\"text\":\"ok\"}\n");
            out.flush();
            waitFor("ok");
        }
    }

    private static Socket connect() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", ImsConstant.PHONE_PORT);
            } catch (java.net.ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !text.equals(field.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, field.getText().toString());
    }
}
