/*
 * Loads and initializes each .class file in the compiled com/apptimize directory, which the
 * classesDir system property locates. Every failure is collected so that one test failure lists
 * all of them.
 */
package com.apptimize;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of the library loads, its emptied string tables included. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {

    @Test
    public void everyClassLoads() throws Exception {
        File dir = new File(System.getProperty("classesDir"), "com/apptimize");
        List<String> failed = new ArrayList<>();
        for (String file : dir.list()) {
            if (!file.endsWith(".class")) {
                continue;
            }
            // The package prefix plus the file name without ".class" gives the binary name; nested
            // classes keep their $ and still load this way.
            String name = "com.apptimize." + file.substring(0, file.length() - ".class".length());
            try {
                // Passing true runs the static initializers, so an error thrown while one runs is
                // caught as a Throwable and recorded.
                Class.forName(name, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failed.add(name + ": " + t);
            }
        }
        if (!failed.isEmpty()) {
            fail(String.join("\n", failed));
        }
    }
}
