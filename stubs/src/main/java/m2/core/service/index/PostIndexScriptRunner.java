/*
 * Stand-in for the host's m2.core.service.index.PostIndexScriptRunner: runs a collection's
 * post-index script, <collection folder>/post_index.sh (.bat on Windows), when it is there.
 */
package m2.core.service.index;

import java.io.File;
import java.io.IOException;

import aiur.forge.util.M2SEnv;
import aiur.forge.util.process.RuntimeExecutor;
import m2.core.service.CoreService;

public class PostIndexScriptRunner {
	private final String collection;

	public PostIndexScriptRunner(String collection) {
		this.collection = collection;
	}

	public void runScript() {
		File script = new File(CoreService.getInstance().getCollectionService(collection).getBaseDirectory(),
				"post_index" + (M2SEnv.IS_WINDOWS ? ".bat" : ".sh"));
		if (!script.isFile())
			return;
		try {
			RuntimeExecutor.execute((M2SEnv.IS_WINDOWS ? "" : "sh ") + script.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
