// Stand-in for the org.openl library's IOpenSourceCodeModule, which no registry serves: the source
// that the rule engine compiles.
package org.openl;

import java.io.InputStream;

public interface IOpenSourceCodeModule {
	InputStream getByteStream();
	String getUri();
}
