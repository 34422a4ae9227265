/*
 * Stand-in for the named-entity tagger, which can't be had: it reads names with their types
 * (lines "name<TAB>TYPE", TYPE one of PERSON, ORGANIZATION, LOCATION, COUNTRY, ISSUE) from
 * names.txt in its home folder and reports each occurrence of a name in the text, in text order.
 */
package com.diquest.plot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PLOT {
	private final Map<String, String> names = new LinkedHashMap<String, String>();

	public void init(String ploHome) {
		File f = new File(ploHome, "names.txt");
		try {
			if (f.exists())
				for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
					String[] p = line.split("\t");
					if (p.length >= 2)
						names.put(p[0].trim(), p[1].trim());
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The morphological analyser's home; the stand-in needs none. */
	public void jianaInit(String jianaHome) {
	}

	public PLOTResult analyze(char[] text) {
		String s = new String(text);
		TreeMap<Integer, String> found = new TreeMap<Integer, String>();
		for (String name : names.keySet())
			for (int i = s.indexOf(name); i >= 0; i = s.indexOf(name, i + name.length()))
				found.put(i, name);
		List<String> ne = new ArrayList<String>();
		String[] pattern = new String[found.size() * 4];
		for (String name : found.values()) {
			pattern[ne.size() * 4] = names.get(name);
			ne.add(name);
		}
		return new PLOTResult(ne.toArray(new String[ne.size()]), pattern);
	}

	public void fine() {
	}
}
