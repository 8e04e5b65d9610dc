package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;

import java.util.ArrayList;
import java.util.List;

/** A tiny app screen that starts the SDK with its app key and uses it once. */
public class ExampleActivity extends Activity {
    /** What each call gave back, in order. */
    public final List<String> results = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(this, "example-app-key");

        results.add("string variable 'welcome_text': " + Apptimize.getString("welcome_text", "Hello!"));

        Apptimize.runTest("checkout_button", new CheckoutTest());

        Apptimize.track("opened_example");
        results.add("tracked event 'opened_example'");
        Apptimize.track("cart_total", 42.5);
        results.add("tracked metric 'cart_total' = 42.5");

        Apptimize.setCustomerUserId("user-123");
        results.add("user id: " + Apptimize.getCustomerUserId());
        Apptimize.setUserAttribute("plan", "premium");
        results.add("user attribute 'plan': " + Apptimize.getUserAttribute("plan"));
    }

    /** A code-block test: a baseline and one variant. */
    public class CheckoutTest extends ApptimizeTest {
        @Override
        public void baseline() {
            results.add("code-block test 'checkout_button' ran: baseline");
        }

        public void variation1() {
            results.add("code-block test 'checkout_button' ran: variation1");
        }
    }
}
