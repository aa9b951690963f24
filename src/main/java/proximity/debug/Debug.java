/*
 * Filters log lines by regular expression. A line is printed only when it fully matches some
 * accept pattern and matches no reject pattern, so with no accept patterns nothing is printed.
 */
package proximity.debug;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Debug {
	private static Set accept = new LinkedHashSet();
	private static Set reject = new LinkedHashSet();

	/**
	 * String.matches needs the whole line to match. A pattern "TCPSend" prints nothing, while
	 * "TCPSend.*" prints every line starting with TCPSend, unless a reject pattern also matches
	 * it.
	 */
	public static void println(String s) {
        for (Iterator i = accept.iterator(); i.hasNext();) {
            if (s.matches((String)i.next())) {
            	for (Iterator j = reject.iterator(); j.hasNext();) {
            		if (s.matches((String)j.next())) {
            			return;
            		}
            	}
            	System.out.println(s);
            	return;
            }
		}
	}

    public static void addAccept(String s) {
        accept.add(s);
    }

    public static void removeAccept(String s) {
        accept.remove(s);
    }

    public static void addReject(String s) {
        reject.add(s);
    }
    public static void removeReject(String s) {
        reject.remove(s);
    }
    public static void removeAllAccept() {
        accept.clear();
    }
    public static void removeAllReject() {
        reject.clear();
    }
}
