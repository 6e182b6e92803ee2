/*
 * Scans the app's Java sources for R.type.name references and resolves each one through the
 * generated R class and the Robolectric resources. The test fails with a list of every reference
 * whose ID maps to another name or to nothing.
 */
package com.renlerex.pet.vmeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Every R field that the code names resolves, with R.java's fixed value, to a resource of that name and type. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final Pattern R_FIELD = Pattern.compile(
			"\\bR\\.(layout|id|drawable|string|color|style|dimen|menu|anim|array)\\.(\\w+)");

	@Test
	public void everyRFieldTheCodeUsesResolvesToItsResource() throws Exception {
		TreeSet<String> used = new TreeSet<String>();
		for (Path file : javaFiles()) {
			// The generated R.java is left out, so only references from the other sources are
			// collected.
			if (file.endsWith("R.java")) {
				continue;
			}
			Matcher m = R_FIELD.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			while (m.find()) {
				used.add(m.group(1) + "/" + m.group(2));
			}
		}
		// The floor of 100 keeps the test from passing on a scan that found few or no sources.
		assertTrue(used.size() > 100);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<String>();
		for (String resource : used) {
			String[] parts = resource.split("/");
			// Nested classes such as R$layout are reached by reflection, and each static field's
			// int value is read.
			int value = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
			String name;
			try {
				name = resources.getResourceName(value);
			} catch (Resources.NotFoundException e) {
				// An ID with no resource gets a placeholder name, so it is reported in the list
				// rather than thrown.
				name = "nothing";
			}
			// getResourceName returns package:type/name, so the expected form is this test's
			// package, which is R's, plus the collected pair, e.g.
			// com.renlerex.pet.vmeng:layout/fragment_walk.
			if (!name.equals(getClass().getPackage().getName() + ":" + resource)) {
				wrong.add("R." + parts[0] + "." + parts[1] + " -> " + name);
			}
		}
		// Comparing with an empty list reports every mismatch in one failure message.
		assertEquals(new ArrayList<String>(), wrong);
	}

	private static List<Path> javaFiles() throws IOException {
		List<Path> files = new ArrayList<Path>();
		// Both roots are relative to the working directory, so the test must run from the module
		// that holds both source trees.
		for (String root : new String[] { "src/main/java", "stubs/src/main/java" }) {
			try (Stream<Path> walk = Files.walk(Paths.get(root))) {
				files.addAll(walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()));
			}
		}
		return files;
	}
}
