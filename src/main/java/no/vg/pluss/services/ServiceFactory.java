/*
 * Maps each service interface to an implementation and the requirement object it is built with,
 * and callers obtain services through these static getters. The configuration, user and product
 * getters go through the implementation's getInstance. The other five construct a new
 * implementation and a new requirement on every call.
 */
package no.vg.pluss.services;

import no.vg.pluss.services.implementations.article.ArticleServiceImpl;
import no.vg.pluss.services.implementations.config.ConfigurationServiceImpl;
import no.vg.pluss.services.implementations.edition.EditionServiceImpl;
import no.vg.pluss.services.implementations.homescreen.HomeScreenServiceImpl;
import no.vg.pluss.services.implementations.lasteditions.LastEditionServiceImpl;
import no.vg.pluss.services.implementations.logintoken.TokenServiceImpl;
import no.vg.pluss.services.implementations.products.ProductServiceImpl;
import no.vg.pluss.services.implementations.user.UserServiceImpl;
import no.vg.pluss.services.requirement.ConfigRequired;
import no.vg.pluss.services.requirement.NoRequirement;
import no.vg.pluss.services.requirement.TokenUserConfigRequired;
import no.vg.pluss.services.serviceinterfaces.ArticleService;
import no.vg.pluss.services.serviceinterfaces.ConfigurationService;
import no.vg.pluss.services.serviceinterfaces.EditionService;
import no.vg.pluss.services.serviceinterfaces.HomeScreenService;
import no.vg.pluss.services.serviceinterfaces.LastEditionsService;
import no.vg.pluss.services.serviceinterfaces.ProductService;
import no.vg.pluss.services.serviceinterfaces.TokenService;
import no.vg.pluss.services.serviceinterfaces.UserService;

/**
 * Hands out the services with their requirements. Configuration, user and product services are
 * singletons, as they cache their data. No service gets a requirement that calls that service
 * itself: configuration needs nothing; user, token and product need the configuration
 * (TokenUserConfigRequired calls them); the content services need configuration, user and
 * products.
 */
public class ServiceFactory {

    /**
     * Each call still builds a fresh NoRequirement and passes it to getInstance.
     */
    public static ConfigurationService getConfigurationService() {
        return ConfigurationServiceImpl.getInstance(new NoRequirement());
    }

    /**
     * User and product both take ConfigRequired through getInstance, whereas the token service
     * below gets it through its constructor.
     */
    public static UserService getUserService() {
        return UserServiceImpl.getInstance(new ConfigRequired());
    }

    public static ProductService getProductService() {
        return ProductServiceImpl.getInstance(new ConfigRequired());
    }

    /**
     * Each call yields its own TokenServiceImpl object with its own ConfigRequired.
     */
    public static TokenService getLoginTokenService() {
        return new TokenServiceImpl(new ConfigRequired());
    }

    /**
     * This getter and the three below pair a new implementation with a new TokenUserConfigRequired
     * each time they are called.
     */
    public static HomeScreenService getHomeScreenService() {
        return new HomeScreenServiceImpl(new TokenUserConfigRequired());
    }

    public static EditionService getEditionService() {
        return new EditionServiceImpl(new TokenUserConfigRequired());
    }

    public static ArticleService getArticleService() {
        return new ArticleServiceImpl(new TokenUserConfigRequired());
    }

    public static LastEditionsService getLastEditionsService() {
        return new LastEditionServiceImpl(new TokenUserConfigRequired());
    }
}
