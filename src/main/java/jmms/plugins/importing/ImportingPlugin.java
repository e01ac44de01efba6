/*
 * Registers the import feature as a plugin that is on by default and exposes its config,
 * controller, manager and analyzer as Spring beans. The config, controller and manager beans
 * return the instances held in fields. As a result, the controller Spring serves is the same
 * object that postCreateApi later wires with the API metadata, ORM context and dynamic API.
 */
package jmms.plugins.importing;

import jmms.core.model.MetaApi;
import jmms.engine.Plugin;
import jmms.plugins.importing.imp.ImportAnalyzer;
import jmms.plugins.importing.imp.ImportConfig;
import jmms.plugins.importing.imp.ImportController;
import jmms.plugins.importing.imp.ImportManager;

import leap.orm.OrmContext;
import leap.web.api.dyna.DynaApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImportingPlugin implements Plugin {

    protected ImportConfig    importConfig     = new ImportConfig();
    protected ImportController importController = new ImportController();
    protected ImportManager   importManager     = new ImportManager();

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Bean
    public ImportConfig importConfig() {
        return importConfig;
    }

    @Bean
    public ImportController importController() {
        return importController;
    }

    @Bean
    public ImportManager importManager() {
        return importManager;
    }

    @Bean
    public ImportAnalyzer importAnalyzer() {
        return new ImportAnalyzer();
    }

    /**
     * Runs once the API is built. Until then the controller's api, oc and dapi fields stay null.
     */
    @Override
    public void postCreateApi(MetaApi api, OrmContext oc, DynaApi dapi) {
        importController.setApi(api, oc, dapi);
    }
}
