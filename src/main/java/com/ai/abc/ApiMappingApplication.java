package com.ai.abc;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The Class ApiMappingApplication: starts the conversion services, the metadata store and the controller.
 */
@SpringBootApplication
public class ApiMappingApplication {

	public static void main( final String[] args ) {
		SpringApplication.run( ApiMappingApplication.class, args );
	}

}
