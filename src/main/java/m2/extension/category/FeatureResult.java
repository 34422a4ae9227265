/*
 * Mutable holder for a feature string with its float xq and int df. toString joins the three
 * values as "feature=…, xq=…, df=…".
 */
package m2.extension.category;

public class FeatureResult {
	private String feature;
	private float xq;
	private int df;
	
	public FeatureResult() {}

	public FeatureResult(String feature, float xq, int df) {
		this.feature = feature;
		this.xq = xq;
		this.df = df;
	}
	
	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public float getXq() {
		return xq;
	}

	public void setXq(float xq) {
		this.xq = xq;
	}

	public int getDf() {
		return df;
	}

	public void setDf(int df) {
		this.df = df;
	}
	
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		
		str.append("feature=").append(feature);
		str.append(", xq=").append( xq);
		str.append(", df=").append(df);
		
		return str.toString();
	}
}
