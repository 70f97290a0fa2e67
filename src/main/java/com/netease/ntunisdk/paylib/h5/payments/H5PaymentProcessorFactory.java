/*
 * Keeps a map from payment type string to the H5PaymentProcessor that handles it. The map is
 * filled with the built-in processors when the lazily created singleton is first built. Callers
 * get the factory through getInstance, look a processor up by type with getProcessor, and may add
 * or replace entries with registerProcessor.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import java.util.HashMap;
import java.util.Map;

/**
 * H5支付处理器工厂
 */
public class H5PaymentProcessorFactory {
    
    /**
     * The map is static, so every access path shares one map. Keys come from each processor's
     * getPaymentType, so when two processors report the same type, only the one registered last is
     * kept.
     */
    private static final Map<String, H5PaymentProcessor> processors = new HashMap<>();
    private static H5PaymentProcessorFactory instance;
    
    private H5PaymentProcessorFactory() {
        // 私有构造方法，单例模式
        registerDefaultProcessors();
    }
    
    public static synchronized H5PaymentProcessorFactory getInstance() {
        if (instance == null) {
            instance = new H5PaymentProcessorFactory();
        }
        return instance;
    }
    
    /**
     * 注册默认的支付处理器
     */
    private void registerDefaultProcessors() {
        // 注册标准H5支付（内嵌浏览器处理）
        registerProcessor(new H5Processor());
        
        // 注册ePay支付处理器
        registerProcessor(new EpayProcessor());
        
        // 注册UrlHandler方式的支付处理器
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.WEIXINPAY.getType()));
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.ALIPAY.getType()));
        registerProcessor(new UrlHandlerProcessor(H5PaymentTypeEnum.TENPAY.getType()));
    }
    
    /**
     * 注册支付处理器
     */
    public void registerProcessor(H5PaymentProcessor processor) {
        processors.put(processor.getPaymentType(), processor);
    }
    
    /**
     * 获取支付处理器
     */
    public H5PaymentProcessor getProcessor(String paymentType) {
        // Returns null for any type that was never registered.
        return processors.get(paymentType);
    }
    
    /**
     * 获取所有支持的支付类型
     */
    public String[] getAllPaymentTypes() {
        return processors.keySet().toArray(new String[0]);
    }
}
