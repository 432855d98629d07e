/*
 * Spring calls setApplicationContext when it creates this component, and the context is stored in
 * a static field so that the static getBean can look beans up by type from objects Spring does not
 * create. Calling getBean before that callback finds the field still null.
 */
package com.dradavo.core.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存Spring上下文，供Spring之外的类(如JAX-RS服务)取得Bean
 */
@Component
public class SpringBeanFactory implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }
}
