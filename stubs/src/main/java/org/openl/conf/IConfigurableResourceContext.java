// Stand-in for the org.openl library's IConfigurableResourceContext, which no registry serves.
package org.openl.conf;

import java.io.File;
import java.net.URL;

public interface IConfigurableResourceContext {
	URL findClassPathResource(String name);
	File findFileSystemResource(String name);
}
