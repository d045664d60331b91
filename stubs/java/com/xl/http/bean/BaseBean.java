// Stand-in for the xl HTTP library's bean interface (library not served).
package com.xl.http.bean;

import java.io.Serializable;

/** A parsed response entity; the library hands it the response's data key. */
public interface BaseBean extends Serializable {
	void setDataKey(String dataKey);

	String getDataKey();
}
