/*
 * Copies ConfigurationData fields into a Configuration, taking the static base URL from its nested
 * object.
 */
package no.vg.pluss.services.mappers;

import no.vg.pluss.services.dao.config.ConfigurationData;
import no.vg.pluss.services.domain.config.Configuration;

public class ConfigurationMapper {


    public Configuration map(ConfigurationData configurationData) throws MapperException {
        Configuration configuration;
        try{
            configuration = new Configuration(configurationData.getRegExPatternSSLService(),
                    configurationData.getUpdateAvailable(), configurationData.getUpdateForce(),
                    configurationData.getUpdateMessage(), configurationData.getStaticBaseUrl().getUrl(),
                    configurationData.getIntegrationUrl(), configurationData.getGuideUrl(), configurationData.getVideoGuideUrl(),
                    configurationData.getRenderPageTimeoutInterval());
        }catch (Exception e) {
            // Any exception while reading fields is wrapped in MapperException. An example is the
            // NullPointerException from null data or from a null static base URL object.
            throw new MapperException(e);
        }
        return configuration;
    }

}
