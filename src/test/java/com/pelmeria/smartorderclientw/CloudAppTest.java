package com.pelmeria.smartorderclientw;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

import stubs.CloudStandIn;

/**
 * Base of the tests of the cloud jobs: the cloud stand-in on 127.0.0.1:80 (reached through
 * stubs/hosts) for the test class, stopped after it so that other classes see no cloud.
 */
public abstract class CloudAppTest extends AppTest {
    /**
     * Lives for the whole test class: it is set in startCloud and cleared in stopCloud.
     */
    protected static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start(new File("stubs/cloud"));
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        // Cleared so that no later class can reach the stopped server through this field.
        cloud = null;
    }
}
