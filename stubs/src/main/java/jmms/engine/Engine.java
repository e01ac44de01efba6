// Stand-in for the engine that loads the import plugin: a Spring Boot application. It reads the model
// from the JSON file named by the setting jmms.model (by default the example model in stubs/), builds
// the API, the ORM context over an in-memory store and the dynamic API, provides the beans that the
// plugin autowires, and hands the API to each enabled plugin. It serves nothing of its own.
package jmms.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jmms.core.model.MetaApi;
import jmms.engine.security.SecurityChecker;
import jmms.plugins.importing.ImportingPlugin;

import leap.core.validation.BeanValidator;
import leap.core.validation.ValidationManager;
import leap.orm.OrmContext;
import leap.orm.OrmMetadata;
import leap.orm.mapping.EntityMapping;
import leap.web.api.config.ApiConfig;
import leap.web.api.dyna.DynaApi;
import leap.web.api.meta.ApiMetadata;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.orm.ModelExecutorFactory;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.Resource;

@SpringBootApplication
@Import(ImportingPlugin.class)
public class Engine {

    private static final ObjectMapper MODEL_READER = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static void main(String[] args) {
        SpringApplication.run(Engine.class, args);
    }

    /**
     * The model file: {"name": ..., "entities": [...]}. Each entity is read three times over, as the
     * model's entity, the ORM's mapping and the grants of the security checker.
     */
    protected final JsonNode model;

    public Engine(@Value("${jmms.model:classpath:example-model.json}") Resource modelFile) throws IOException {
        try (InputStream in = modelFile.getInputStream()) {
            model = MODEL_READER.readTree(in);
        }
    }

    @Bean
    public MetaApi metaApi() {
        return MODEL_READER.convertValue(model, MetaApi.class);
    }

    @Bean
    public OrmContext ormContext() {
        OrmMetadata metadata = new OrmMetadata();
        model.get("entities").forEach(e -> metadata.addEntityMapping(MODEL_READER.convertValue(e, EntityMapping.class)));
        return new OrmContext(metadata);
    }

    @Bean
    public DynaApi dynaApi() {
        ApiMetadata metadata = new ApiMetadata();
        model.get("entities").forEach(e -> metadata.addModel(new MApiModel(e.get("name").asText())));
        return new DynaApi(new ApiConfig(model.path("name").asText("api")), metadata);
    }

    @Bean
    public SecurityChecker securityChecker() {
        SecurityChecker checker = new SecurityChecker();
        model.get("entities").forEach(e -> checker.grant(e.get("name").asText(),
                MODEL_READER.convertValue(e, SecurityChecker.EntitySecurities.class)));
        return checker;
    }

    @Bean
    public BeanValidator beanValidator() {
        return new BeanValidator();
    }

    @Bean
    public ValidationManager validationManager() {
        return new ValidationManager();
    }

    @Bean
    public ModelExecutorFactory modelExecutorFactory() {
        return new ModelExecutorFactory();
    }

    /**
     * Once every bean is made, each plugin that is enabled by default gets the API.
     */
    @Bean
    public SmartInitializingSingleton startPlugins(List<Plugin> plugins, MetaApi api, OrmContext oc, DynaApi dapi) {
        return () -> plugins.stream().filter(Plugin::isDefaultEnabled).forEach(p -> p.postCreateApi(api, oc, dapi));
    }
}
