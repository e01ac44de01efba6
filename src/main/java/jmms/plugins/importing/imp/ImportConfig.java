/*
 * Binds the jmms.plugins.importing properties. allowDeepToManyRelation, true by default, lets
 * ImportAnalyzer accept to-many hops after the first hop of a relation path.
 */
package jmms.plugins.importing.imp;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("jmms.plugins.importing")
public class ImportConfig {
    
	protected boolean allowDeepToManyRelation  = true;

	public boolean isAllowDeepToManyRelation() {
		return allowDeepToManyRelation;
	}

	public void setAllowDeepToManyRelation(boolean allowDeepToManyRelation) {
		this.allowDeepToManyRelation = allowDeepToManyRelation;
	}

}
