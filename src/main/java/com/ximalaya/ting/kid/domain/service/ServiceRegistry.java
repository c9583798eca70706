/*
 * Static holder for the app's seven service objects, set up through init. getInstance returns null
 * until init has run, and each call to init replaces the instance. Only the account service and
 * the token provider have getters; AccountNotifier reaches the account service this way.
 */
package com.ximalaya.ting.kid.domain.service;

public class ServiceRegistry {


    private static ServiceRegistry instance;

    public static ServiceRegistry getInstance() {
        return instance;
    }

    private AccountManager accountService;
    private TokenProvider tokenProvider;
    private Storage storage;
    private Provider provider;
    private Repository repository;
    private Plugin plugin;
    private Options options;


    /**
     * Private, so init is the only way to create one.
     */
    private ServiceRegistry(AccountManager accountService, TokenProvider tokenProvider,
                            Storage storage,
                            Provider provider,
                            Repository repository,
                            Plugin plugin,
                            Options options) {
        this.accountService = accountService;
        this.tokenProvider = tokenProvider;
        this.storage = storage;
        this.provider = provider;
        this.repository = repository;
        this.plugin = plugin;
        this.options = options;
    }

    public static void init(AccountManager accountService, TokenProvider tokenProvider,
                            Storage storage,
                            Provider provider,
                            Repository repository,
                            Plugin plugin,
                            Options options) {
        // Replaces any previous instance; callers that kept the old one, such as AccountNotifier,
        // go on using it.
        instance = new ServiceRegistry(accountService, tokenProvider, storage, provider, repository, plugin, options);
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public AccountManager getAccountService() {
        return accountService;
    }
}
