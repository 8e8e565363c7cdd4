/*
 * Drives the binary spec REST endpoints over HTTP on a random port: a spec is created from JSON,
 * opened, created again, updated, reopened, deleted and opened once more. On success the
 * controller answers true; a duplicate create or a missing spec gives status 417 with the
 * exception's message.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.skyscreamer.jsonassert.JSONAssert;

@SpringBootTest( webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT )
class ApiMappingControllerTest {

	/**
	 * A key-named hex spec. One segment has a numeric math expression, another has a logical
	 * expression with yes and no values and one bit segment, and opened specs are compared against
	 * this text.
	 */
	static final String SPEC = "{\"binarySpecName\":\"meter\",\"description\":\"a meter\",\"headLength\":2,"
			+ "\"isUseKeyName\":true,\"keyNameLength\":2,\"lengthOfSegSizeTag\":1,\"tail\":\"7e\",\"binaryType\":\"Hex\","
			+ "\"segments\":[{\"fieldName\":\"temp\",\"keyName\":\"01\",\"startPosition\":0,\"size\":2,\"valueDataType\":\"Decimal\","
			+ "\"unit\":\"C\",\"mathExpression\":{\"expression\":\"${temp} / 10\",\"precision\":1,\"isLogicalExpression\":false}},"
			+ "{\"fieldName\":\"flags\",\"keyName\":\"02\",\"startPosition\":1,\"size\":1,\"valueDataType\":\"Binary\","
			+ "\"valueTextMap\":[{\"value\":\"00000001\",\"displayValue\":\"on\"}],"
			+ "\"mathExpression\":{\"expression\":\"${flags} == 1\",\"precision\":0,\"isLogicalExpression\":true,"
			+ "\"trueValue\":\"yes\",\"falseValue\":\"no\"},"
			+ "\"bitSegments\":[{\"fieldName\":\"alarm\",\"startPosition\":0,\"size\":1,\"valueDataType\":\"Decimal\"}]}]}";

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Posts the body as JSON to an action under /apimapping/binaryToJson/, such as create or
	 * delete/meter.
	 */
	private ResponseEntity< String > post( String path, String body ) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType( MediaType.APPLICATION_JSON );
		return rest.postForEntity( "/apimapping/binaryToJson/" + path, new HttpEntity<>( body, headers ), String.class );
	}

	@Test
	void createOpenUpdateAndDeleteABinarySpec() throws Exception {
		assertEquals( "true", post( "create", SPEC ).getBody() );
		ResponseEntity< String > opened = rest.getForEntity( "/apimapping/binaryToJson/open/meter", String.class );
		assertEquals( 200, opened.getStatusCodeValue() );
		// Lenient comparison, so fields the server adds to the opened spec do not fail the test.
		JSONAssert.assertEquals( SPEC, opened.getBody(), false );

		ResponseEntity< String > duplicate = post( "create", SPEC );
		assertEquals( 417, duplicate.getStatusCodeValue() );
		assertEquals( "MetaData Definition Already Exist :meter", duplicate.getBody() );

		// The update starts from the opened text, so it carries whatever the server returned, with
		// only description changed.
		String updated = new JSONObject( opened.getBody() ).put( "description", "updated" ).toString();
		assertEquals( "true", post( "update", updated ).getBody() );
		String reopened = rest.getForObject( "/apimapping/binaryToJson/open/meter", String.class );
		// what was opened comes back unchanged, a value without a math expression too
		JSONAssert.assertEquals( updated, reopened, true );

		// Delete takes the spec name in the path and is sent an empty body.
		assertEquals( "true", post( "delete/meter", "" ).getBody() );
		ResponseEntity< String > missing = rest.getForEntity( "/apimapping/binaryToJson/open/meter", String.class );
		assertEquals( 417, missing.getStatusCodeValue() );
		assertEquals( "MetaData Definition Not Found :meter", missing.getBody() );
	}
}
