package standin;

import java.io.StringReader;
import java.util.List;

import org.xml.sax.InputSource;

/** Runs a flow written inline on a context written inline, through FlowRunner. */
public final class Flows {
	private Flows() {
	}

	/**
	 * The root element lets the body hold several top-level nodes.
	 */
	public static FlowContext context(String body) throws Exception {
		return FlowContext.load(new InputSource(new StringReader("<context>" + body + "</context>")));
	}

	/**
	 * One result per flow element, in order; the run trace goes to standard output.
	 */
	public static List<Object> run(FlowContext context, String flowBody) throws Exception {
		return FlowRunner.run(FlowRunner.parse(new InputSource(new StringReader("<flow>" + flowBody + "</flow>"))),
				context, System.out);
	}
}
