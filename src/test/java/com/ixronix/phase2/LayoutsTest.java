/*
 * Scans every .java file under src/main/java for R.layout and R.id references and inflates each
 * named layout under the app theme, wrapped by Calligraphy. Each id the file names must be found
 * in one of that file's inflated roots. Where the source casts a findViewById result for that id,
 * the found view must be an instance of the cast type, resolved through the file's imports or else
 * android.widget and then android.view. Failures for all files are gathered into one string, so a
 * single run reports every problem at once.
 */
package com.ixronix.phase2;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout the code names inflates under the app's theme, and holds each view id that the
 * class inflating it names, of the type the class casts it to. Read from the sources, so a layout
 * or id added to the code is checked without touching this test.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private static final Pattern LAYOUT = Pattern.compile("R\\.layout\\.(\\w+)");
    /**
     * Group 1 is set only for android.R ids and group 2 holds the id name.
     */
    private static final Pattern ID = Pattern.compile("(android\\.)?R\\.id\\.(\\w+)");
    /**
     * Matches casts such as "(TextView) row.findViewById(R.id.txtJobNo)", giving TextView and
     * txtJobNo. The optional receiver allows chained calls without arguments. A result assigned
     * without a cast is not matched, so only its presence is checked.
     */
    private static final Pattern CAST = Pattern.compile("\\((\\w+)\\)\\s*(?:[\\w.()]+\\.)?findViewById\\((?:android\\.)?R\\.id\\.(\\w+)\\)");
    /**
     * Maps each simple class name to its full name. A wildcard import ends in "*" and does not
     * match.
     */
    private static final Pattern IMPORT = Pattern.compile("import ([\\w.]+\\.(\\w+));");

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        // Calligraphy wraps the application first, and the theme wrapper goes outside it, so theme
        // attributes in the layouts resolve during inflation.
        Context context = new ContextThemeWrapper(CalligraphyContextWrapper.wrap(RuntimeEnvironment.getApplication()), R.style.AppTheme);
        TreeSet<String> inflated = new TreeSet<>();
        StringBuilder missing = new StringBuilder();
        List<Path> sources;
        // The relative path resolves against the working directory. try-with-resources closes the
        // directory stream from Files.walk.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path file : sources) {
            String source = new String(Files.readAllBytes(file), "UTF-8");
            List<String> layouts = all(LAYOUT, source, 1);
            if (file.endsWith("ApplicationHeader.java")) {
                layouts.add("app_header");   // it is handed the included header's Toolbar
            }
            List<View> roots = new ArrayList<>();
            for (String layout : layouts) {
                // Looks up the layout's resource id by field name. A matched name with no such
                // field throws, which fails the test.
                int res = R.layout.class.getField(layout).getInt(null);
                // The FrameLayout parent lets the root's layout params resolve, and attachToRoot
                // false keeps the root detached from it.
                roots.add(LayoutInflater.from(context).inflate(res, new FrameLayout(context), false));
                inflated.add(layout);
            }
            Map<String, String> imports = new HashMap<>();
            for (Matcher m = IMPORT.matcher(source); m.find(); ) {
                imports.put(m.group(2), m.group(1));
            }
            Map<String, String> casts = new HashMap<>();
            for (Matcher m = CAST.matcher(source); m.find(); ) {
                casts.put(m.group(2), m.group(1));
            }
            // The loop ends at once for a file that inflates no layout, so ids in such files are
            // never checked. An id named several times is checked each time.
            for (Matcher m = ID.matcher(source); m.find() && !roots.isEmpty(); ) {
                String name = m.group(2);
                int id = (m.group(1) != null ? android.R.id.class : R.id.class).getField(name).getInt(null);
                View view = null;
                for (View root : roots) {
                    // Keeps the first root that contains the id.
                    view = view != null ? view : root.findViewById(id);
                }
                // HashMap.put overwrites, so if a file casts the same id more than once, the last
                // cast is the one checked.
                String cast = casts.get(name);
                if (view == null) {
                    missing.append(file.getFileName()).append(": no ").append(name).append('\n');
                } else if (cast != null && !type(cast, imports).isInstance(view)) {
                    missing.append(file.getFileName()).append(": ").append(name).append(" is no ").append(cast).append('\n');
                }
            }
        }
        assertEquals("", missing.toString());
        // Requires at least 31 distinct layouts to have been inflated, so a scan that matched
        // little cannot pass with an empty missing list.
        assertTrue(inflated.toString(), inflated.size() >= 31);
    }

    /**
     * Keeps matches in first-seen order without duplicates, and returns a modifiable list so the
     * caller can add app_header.
     */
    private static List<String> all(Pattern pattern, String source, int group) {
        List<String> found = new ArrayList<>();
        for (Matcher m = pattern.matcher(source); m.find(); ) {
            if (!found.contains(m.group(group))) {
                found.add(m.group(group));
            }
        }
        return found;
    }

    /**
     * An explicit import wins, then android.widget. If neither holds the class, android.view is
     * tried, and its ClassNotFoundException fails the test.
     */
    private static Class<?> type(String simpleName, Map<String, String> imports) throws ClassNotFoundException {
        if (imports.containsKey(simpleName)) {
            return Class.forName(imports.get(simpleName));
        }
        try {
            return Class.forName("android.widget." + simpleName);
        } catch (ClassNotFoundException e) {
            return Class.forName("android.view." + simpleName);
        }
    }
}
