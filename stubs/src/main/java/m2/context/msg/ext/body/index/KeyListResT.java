/*
 * Stand-in for the host's m2.context.msg.ext.body.index.KeyListResT: the keys of an index.
 */
package m2.context.msg.ext.body.index;

import aiur.stargate.msg.Message;
import aiur.stargate.msg.Transmitable;
import aiur.stargate.msg.type.StringT;

public class KeyListResT extends Message {
	private static final long serialVersionUID = 1L;

	public KeyListResT() {
	}

	public KeyListResT(String[] keywords) {
		super(1);
		StringT[] t = new StringT[keywords.length];
		for (int i = 0; i < t.length; i++)
			t[i] = new StringT(keywords[i]);
		setArray(0, t);
	}

	public String[] getKeywords() {
		return StringT.convert(getArray(0));
	}

	public Transmitable getInstance() {
		return new KeyListResT();
	}
}
