/*
 * Runs the four class-mapping converters end to end inside one Spring context. Each test builds a
 * ClassMapping from field mappings with the static helpers, stores it through a converter's
 * createConfigFile, then converts sample JSON text or fixture objects and checks the result. All
 * four converters read one store of mappings: storeClassMappings loads through the JSON converter
 * a mapping updated through the object converter and gets the same instance back. A second create
 * of the same source and destination pair throws, so every test registers its own pairs. The
 * package-private classes at the end are the source and destination types, named by full class
 * name through PACKAGE.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.apimapping.model.ClassMapping;
import com.ai.abc.apimapping.model.ConstructorField;
import com.ai.abc.apimapping.model.DestListFieldMapping;
import com.ai.abc.apimapping.model.FieldDefaultValue;
import com.ai.abc.apimapping.model.FieldMapping;
import com.ai.abc.apimapping.model.KeyValueMapping;
import com.ai.abc.apimapping.model.SourceListFieldMapping;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ApiConvertTest {

	/**
	 * Prefix that turns the simple names of the fixture classes in this package into the full
	 * class names the mappings use, e.g. PACKAGE + "Customer".
	 */
	static final String PACKAGE = "com.ai.abc.apimapping.service.";

	@Autowired
	private JsonToJsonApiConvert jsonToJsonApiConvert;

	@Autowired
	private JsonToObjectApiConvert jsonToObjectApiConvert;

	@Autowired
	private ObjectToJsonApiConvert objectToJsonApiConvert;

	@Autowired
	private ObjectToObjectApiConvert objectToObjectApiConvert;

	/**
	 * Sets the three settings every FieldMapping subclass shares and returns the argument with its
	 * own type, so keyValueToFlat and flatToList keep their subclass; the two-argument overload
	 * below passes a null default.
	 */
	static < T extends FieldMapping > T field( T fieldMapping, String fieldName, String destFieldName, String defaultValue ) {
		fieldMapping.setFieldName( fieldName );
		fieldMapping.setDestFieldName( destFieldName );
		fieldMapping.setDefaultValue( defaultValue );
		return fieldMapping;
	}

	static FieldMapping field( String fieldName, String destFieldName ) {
		return field( new FieldMapping(), fieldName, destFieldName, null );
	}

	/**
	 * The fields are copied into an ArrayList rather than handed over as the fixed-size
	 * Arrays.asList view.
	 */
	static ClassMapping mapping( String inClassFullName, String destClassFullName, FieldMapping... fields ) {
		ClassMapping mapping = new ClassMapping();
		mapping.setInClassFullName( inClassFullName );
		mapping.setDestClassFullName( destClassFullName );
		mapping.setFields( new ArrayList<>( Arrays.asList( fields ) ) );
		return mapping;
	}

	/** key/value list elements to flat fields: the element whose key is color gives color, size gives size */
	static SourceListFieldMapping keyValueToFlat( String listValueName ) {
		// The list mapping reads the val field of each attrs element; its own destination is
		// color, while each KeyValueMapping added below names the destination for its key.
		SourceListFieldMapping fieldMapping = field( new SourceListFieldMapping(), listValueName, "color", null );
		// One KeyValueMapping per key: the element whose key field equals the key gives its value
		// to the destination of the same name. With attrs holding size before color, the results
		// color red and size L show matching goes by key, not by position.
		for ( String key : List.of( "color", "size" ) ) {
			KeyValueMapping keyValue = new KeyValueMapping();
			keyValue.setKeyFieldName( "key" );
			keyValue.setKeyFieldValue( key );
			keyValue.setDestFieldName( key );
			fieldMapping.getMappingValues().add( keyValue );
		}
		return fieldMapping;
	}

	/** a flat field to a new element of a list, its type set by default */
	static DestListFieldMapping flatToList( String fieldName, String type ) {
		// The destination path contacts.number makes the value the number of a new contacts
		// element; two such mappings add two elements, 555 mobile and 556 fax.
		DestListFieldMapping fieldMapping = field( new DestListFieldMapping(), fieldName, "contacts.number", null );
		// The new element's type has no source field, so it gets this fixed value.
		FieldDefaultValue defaultValue = new FieldDefaultValue();
		defaultValue.setFieldName( "type" );
		defaultValue.setFieldDefaultValue( type );
		fieldMapping.getDefaultValues().add( defaultValue );
		return fieldMapping;
	}

	/**
	 * Builds a new fixture on each call, because tests change its members before converting.
	 */
	static Customer customer() {
		Customer customer = new Customer();
		customer.name = "Ann";
		customer.age = 30;
		customer.address = new Address( "Paris" );
		customer.tags = List.of( "new", "gold" );
		customer.addresses = List.of( new Address( "Lyon" ), new Address( "Nice" ) );
		customer.attrs = List.of( new Attr( "size", "L" ), new Attr( "color", "red" ) );
		customer.phone = "555";
		customer.fax = "556";
		return customer;
	}

	@Test
	void storeClassMappings() throws Exception {
		// The first create of a pair succeeds and a second create of the same pair throws. An
		// update needs a stored pair, so the reverse pair, Place to Customer, throws not found.
		ClassMapping mapping = mapping( PACKAGE + "Customer", PACKAGE + "Place", field( "name", "town" ) );
		objectToObjectApiConvert.createConfigFile( "api convert", "mapping", mapping );
		assertThrows( MetaDataDefinitionAlreadyExistException.class,
				() -> objectToObjectApiConvert.createConfigFile( "api convert", "mapping", mapping ) );
		assertThrows( MetaDataDefinitionNotFoundException.class, () -> objectToObjectApiConvert.updateConfigFile( "api convert",
				"mapping", mapping( PACKAGE + "Place", PACKAGE + "Customer" ) ) );

		// The update replaces the stored mapping for the same pair, so the next conversion copies
		// phone 555, not name, into town.
		ClassMapping updated = mapping( PACKAGE + "Customer", PACKAGE + "Place", field( "phone", "town" ) );
		objectToObjectApiConvert.updateConfigFile( "api convert", "mapping", updated );
		assertSame( updated, jsonToJsonApiConvert.loadConfigFile( PACKAGE + "Customer", PACKAGE + "Place" ) );
		assertEquals( "555", ( ( Place ) objectToObjectApiConvert.toDestObject( customer(), PACKAGE + "Place" ) ).town );

		// Deleting by the simple names removes the mapping stored under the full names, as the
		// null load that follows shows.
		objectToObjectApiConvert.deleteConfigFile( "Customer", "Place" );
		assertNull( objectToObjectApiConvert.loadConfigFile( customer(), PACKAGE + "Place" ) );
	}

	@Test
	void jsonToJson() throws Exception {
		// Covers a nested path, customer.name to buyer.fullName; a list to list, items to lines
		// with items.sku to lines.code; a default for the absent status field, NEW; key/value to
		// flat fields; and flat fields into list elements.
		ClassMapping mapping = mapping( "OrderJson", "OrderView", field( "id", "orderId" ),
				field( "customer.name", "buyer.fullName" ), field( "items", "lines" ), field( "items.sku", "lines.code" ),
				field( new FieldMapping(), "status", "state", "NEW" ), keyValueToFlat( "attrs.val" ), flatToList( "phone", "mobile" ),
				flatToList( "fax", "fax" ) );
		// Names the JSON fields on the source and destination sides that are handled as lists.
		mapping.setJsonListFieldNames( List.of( "items", "lines", "attrs", "contacts" ) );
		jsonToJsonApiConvert.createConfigFile( "api convert", "mapping", mapping );
		// id is the number 7 and stays a number in the result; attrs lists size before color.
		String order = "{\"id\":7,\"customer\":{\"name\":\"Ann\"},\"items\":[{\"sku\":\"A1\"},{\"sku\":\"B2\"}],"
				+ "\"attrs\":[{\"key\":\"size\",\"val\":\"L\"},{\"key\":\"color\",\"val\":\"red\"}],\"phone\":\"555\",\"fax\":\"556\"}";
		String expected = "{\"orderId\":7,\"buyer\":{\"fullName\":\"Ann\"},\"lines\":[{\"code\":\"A1\"},{\"code\":\"B2\"}],"
				+ "\"state\":\"NEW\",\"color\":\"red\",\"size\":\"L\",\"contacts\":[{\"number\":\"555\",\"type\":\"mobile\"},"
				+ "{\"number\":\"556\",\"type\":\"fax\"}]}";

		// Strict comparison, so the result may hold no field beyond those expected.
		JSONAssert.assertEquals( expected, jsonToJsonApiConvert.toDestObject( "OrderJson", order, "OrderView" ), true );
		// The four-argument form writes into the given JSON text, and its note field survives
		// beside the mapped ones.
		String intoContent = jsonToJsonApiConvert.toDestObject( "OrderJson", order, "OrderView", "{\"note\":\"kept\"}" );
		JSONAssert.assertEquals( new JSONObject( expected ).put( "note", "kept" ).toString(), intoContent, true );
		// a list field that holds no list is left out
		JSONAssert.assertEquals( expected.replace( "\"lines\":[{\"code\":\"A1\"},{\"code\":\"B2\"}],", "" ),
				jsonToJsonApiConvert.toDestObject( "OrderJson", order.replace( "[{\"sku\":\"A1\"},{\"sku\":\"B2\"}]", "\"none\"" ), "OrderView" ), true );

		// a list deeper in the destination: both mappings write into its first element
		ClassMapping sites = mapping( "ShopJson", "ShopView", flatToList( "phone", "mobile" ), flatToList( "fax", "fax" ) );
		// Both mappings now target contacts inside sites; the expected result has a single sites
		// element that holds both contacts.
		sites.getFields().forEach( fieldMapping -> fieldMapping.setDestFieldName( "sites.contacts.number" ) );
		sites.setJsonListFieldNames( List.of( "sites", "contacts" ) );
		jsonToJsonApiConvert.createConfigFile( "api convert", "mapping", sites );
		JSONAssert.assertEquals( "{\"sites\":[{\"contacts\":[{\"number\":\"555\",\"type\":\"mobile\"},{\"number\":\"556\",\"type\":\"fax\"}]}]}",
				jsonToJsonApiConvert.toDestObject( "ShopJson", order, "ShopView" ), true );
	}

	@Test
	void jsonToObject() throws Exception {
		// Maps JSON into Order objects; prio is absent, so the default text 5 becomes the Integer
		// priority 5.
		ClassMapping mapping = mapping( "OrderJson", PACKAGE + "Order", field( "customer.name", "buyer.name" ),
				field( "items", "lines" ), field( "items.sku", "lines.code" ), field( new FieldMapping(), "prio", "priority", "5" ),
				keyValueToFlat( "attrs.val" ), flatToList( "phone", "mobile" ), flatToList( "fax", "fax" ), field( "tags", "tags" ) );
		// tags is named as a list, so ["new",7] becomes a List of String in which 7 turns into
		// "7".
		mapping.setJsonListFieldNames( List.of( "items", "attrs", "tags" ) );
		// A constructor field: info.no is read from the JSON and passed as a String to the Order
		// constructor, giving number N-1.
		ConstructorField number = new ConstructorField();
		number.setFieldName( "info.no" );
		number.setDestFieldTypeFullName( "java.lang.String" );
		mapping.getConstructorFields().add( number );
		jsonToObjectApiConvert.createConfigFile( "api convert", "mapping", mapping );
		// fax is the JSON number 556 here, yet the Contact gets the String 556.
		String json = "{\"info\":{\"no\":\"N-1\"},\"customer\":{\"name\":\"Ann\"},\"items\":[{\"sku\":\"A1\"},{\"sku\":\"B2\"}],"
				+ "\"attrs\":[{\"key\":\"size\",\"val\":\"L\"},{\"key\":\"color\",\"val\":\"red\"}],\"phone\":\"555\",\"fax\":556,\"tags\":[\"new\",7]}";

		Order order = ( Order ) jsonToObjectApiConvert.toDestObject( "OrderJson", json, PACKAGE + "Order" );
		assertEquals( "N-1", order.number );
		assertEquals( "Ann", order.buyer.name );
		assertEquals( "A1,B2", order.lines.get( 0 ).code + "," + order.lines.get( 1 ).code );
		assertEquals( 5, order.priority );
		assertEquals( "red/L", order.color + "/" + order.size );
		assertEquals( "555 mobile, 556 fax", order.contacts.get( 0 ) + ", " + order.contacts.get( 1 ) );
		assertEquals( List.of( "new", "7" ), order.tags );

		// a list field that holds no list is left out
		Order into = new Order( "kept" );
		// When a destination object is passed, that same object is filled and returned. Its number
		// from its own constructor stays kept, and tags, now a plain string, leaves the tags list
		// null.
		assertSame( into, jsonToObjectApiConvert.toDestObject( "OrderJson", json.replace( "Ann", "Bo" ).replace( "[\"new\",7]", "\"new\"" ), into ) );
		assertEquals( "kept Bo red null", into.number + " " + into.buyer.name + " " + into.color + " " + into.tags );

		// Vehicle is abstract, so the mapping names Car as the class to create; wheels is absent
		// and takes the default 4.
		ClassMapping abstractMapping = mapping( "VehicleJson", PACKAGE + "Vehicle", field( "plate", "plate" ),
				field( new FieldMapping(), "wheels", "wheels", "4" ) );
		abstractMapping.setChildClassFullName( PACKAGE + "Car" );
		jsonToObjectApiConvert.createConfigFile( "api convert", "mapping", abstractMapping );
		Vehicle car = ( Vehicle ) jsonToObjectApiConvert.toDestObject( "VehicleJson", "{\"plate\":\"AB-1\"}", PACKAGE + "Vehicle" );
		assertEquals( Car.class, car.getClass() );
		assertEquals( "AB-1 4", car.plate + " " + car.wheels );
	}

	@Test
	void objectToJson() throws Exception {
		// Maps fixture objects to JSON: simple members, a nested member path, a list of strings, a
		// list of objects with paths into each element, and flat fields into contacts elements.
		ClassMapping mapping = mapping( PACKAGE + "Customer", "CustomerJson", field( "name", "fullName" ), field( "age", "age" ),
				field( "address.city", "location.city" ), field( "tags", "labels" ), field( "addresses", "places" ),
				field( "addresses.city", "places.town" ), flatToList( "phone", "mobile" ), flatToList( "fax", "fax" ) );
		mapping.setJsonListFieldNames( List.of( "labels", "places", "contacts" ) );
		objectToJsonApiConvert.createConfigFile( "api convert", "mapping", mapping );
		String expected = "{\"fullName\":\"Ann\",\"age\":30,\"location\":{\"city\":\"Paris\"},\"labels\":[\"new\",\"gold\"],"
				+ "\"places\":[{\"town\":\"Lyon\"},{\"town\":\"Nice\"}],\"contacts\":[{\"number\":\"555\",\"type\":\"mobile\"},"
				+ "{\"number\":\"556\",\"type\":\"fax\"}]}";

		JSONAssert.assertEquals( expected, objectToJsonApiConvert.objectToJson( customer(), "CustomerJson" ), true );
		// A null content gives the same result as the two-argument form.
		JSONAssert.assertEquals( expected, objectToJsonApiConvert.objectToJson( customer(), "CustomerJson", null ), true );
		// the content's own list element stays, and the mapped ones follow it
		JSONAssert.assertEquals( expected.replace( "\"contacts\":[", "\"contacts\":[{\"number\":\"554\",\"type\":\"shop\"}," ),
				objectToJsonApiConvert.objectToJson( customer(), "CustomerJson", "{\"contacts\":[{\"number\":\"554\",\"type\":\"shop\"}]}" ),
				true );
		// a member on the way that is null gives no value
		Customer homeless = customer();
		homeless.address = null;
		// With address null the location object is still created, but it stays empty.
		JSONAssert.assertEquals( expected.replace( "{\"city\":\"Paris\"}", "{}" ), objectToJsonApiConvert.objectToJson( homeless, "CustomerJson" ),
				true );

		// a subclass without a mapping of its own takes its superclass's
		objectToJsonApiConvert.createConfigFile( "api convert", "mapping", mapping( PACKAGE + "Vehicle", "VehicleJson",
				field( "plate", "plate" ) ) );
		// Car sets only plate, and the strict comparison shows no wheels field is added.
		Car car = new Car();
		car.plate = "CD-2";
		JSONAssert.assertEquals( "{\"plate\":\"CD-2\"}", objectToJsonApiConvert.objectToJson( car, "VehicleJson" ), true );
	}

	@Test
	void objectToObject() throws Exception {
		// a destination list inside a list, and one inside a member, that start null
		DestListFieldMapping site = flatToList( "phone", "site" ), office = flatToList( "fax", "office" );
		// sites is a list and office a single member, and both are null in a new Member, so these
		// paths must create a Site element and a Site object before adding contacts.
		site.setDestFieldName( "sites.contacts.number" );
		office.setDestFieldName( "office.contacts.number" );
		// age and vip take the defaults 1 and true when null; rank is an Object member holding the
		// String 2 that lands in the Integer rank.
		ClassMapping mapping = mapping( PACKAGE + "Customer", PACKAGE + "Member", field( "name", "fullName" ),
				field( new FieldMapping(), "age", "level", "1" ), field( new FieldMapping(), "vip", "active", "true" ),
				field( "addresses", "places" ), field( "addresses.city", "places.town" ), keyValueToFlat( "attrs.val" ),
				flatToList( "phone", "mobile" ), flatToList( "fax", "fax" ), field( "rank", "rank" ), site, office );
		objectToObjectApiConvert.createConfigFile( "api convert", "mapping", mapping );
		Customer customer = customer();
		// A null age makes the default apply, so level is 1.
		customer.age = null;
		customer.rank = "2";

		Member member = ( Member ) objectToObjectApiConvert.toDestObject( customer, PACKAGE + "Member" );
		assertEquals( "Ann", member.fullName );
		assertEquals( 1, member.level );
		assertTrue( member.active );
		assertEquals( "Lyon,Nice", member.places.get( 0 ).town + "," + member.places.get( 1 ).town );
		assertEquals( "red/L", member.color + "/" + member.size );
		assertEquals( "555 mobile, 556 fax", member.contacts.get( 0 ) + ", " + member.contacts.get( 1 ) );
		assertEquals( 2, member.rank );
		assertEquals( "555 site, 556 office", member.sites.get( 0 ).contacts.get( 0 ) + ", " + member.office.contacts.get( 0 ) );

		// an element without a key, and a matching element without a value, leave the field empty
		Member into = new Member();
		// With a value present, age 3 is used instead of the default.
		customer.age = 3;
		// Arrays.asList is used because List.of rejects null elements; the first Attr has no key
		// and the last no value.
		customer.attrs = Arrays.asList( new Attr( null, "M" ), new Attr( "size", "L" ), new Attr( "color", null ) );
		assertSame( into, objectToObjectApiConvert.toDestObject( customer, into ) );
		// color stays null even though a color element exists, because its val is null, while size
		// still gets L.
		assertEquals( "Ann 3 null/L", into.fullName + " " + into.level + " " + into.color + "/" + into.size );

		// a constructor field on a path through a null member is given null
		ClassMapping toOrder = mapping( PACKAGE + "Customer", PACKAGE + "Order", field( "name", "color" ) );
		// address is set to null below, so the constructor receives null for address.city while
		// name still maps to color.
		ConstructorField city = new ConstructorField();
		city.setFieldName( "address.city" );
		city.setDestFieldTypeFullName( "java.lang.String" );
		toOrder.getConstructorFields().add( city );
		objectToObjectApiConvert.createConfigFile( "api convert", "mapping", toOrder );
		customer.address = null;
		Order order = ( Order ) objectToObjectApiConvert.toDestObject( customer, PACKAGE + "Order" );
		assertEquals( "null Ann", order.number + " " + order.color );
	}
}

/**
 * Source type for the address.city path and the addresses list.
 */
class Address {
	public String city;

	Address() {
	}

	Address( String city ) {
		this.city = city;
	}
}

/**
 * Element of Customer.attrs: key picks the destination field in keyValueToFlat and val carries the
 * value.
 */
class Attr {
	public String key;
	public String val;

	Attr( String key, String val ) {
		this.key = key;
		this.val = val;
	}
}

class Contact {
	public String number;
	public String type;

	/**
	 * Gives number then type, the text the contacts assertions compare, e.g. 555 mobile.
	 */
	@Override
	public String toString() {
		return number + " " + type;
	}
}

/**
 * Source type for the object tests; age is an Integer so it can be null and take a default, and
 * rank is declared Object so a String can be converted to the destination's Integer.
 */
class Customer {
	public String name;
	public Integer age;
	public Boolean vip;
	public Address address;
	public List< String > tags;
	public List< Address > addresses;
	public List< Attr > attrs;
	public String phone;
	public String fax;
	public Object rank;
}

class Place {
	public String town;
}

/**
 * Destination of objectToObject; active is a primitive boolean set from the default text true, and
 * sites and office start null.
 */
class Member {
	public String fullName;
	public Integer level;
	public boolean active;
	public List< Place > places;
	public String color;
	public String size;
	public List< Contact > contacts;
	public Integer rank;
	public List< Site > sites;
	public Site office;
}

class Site {
	public List< Contact > contacts;
}

class OrderLine {
	public String code;
}

class Buyer {
	public String name;
}

/**
 * number is set only through the one-argument constructor, which the constructor-field mappings
 * and the test's own destination object use.
 */
class Order {
	public String number;
	public Buyer buyer;
	public List< OrderLine > lines;
	public Integer priority;
	public String color;
	public String size;
	public List< Contact > contacts;
	public List< String > tags;

	Order() {
	}

	Order( String number ) {
		this.number = number;
	}
}

/**
 * Abstract, so conversions can only create it through the Car child class named in the mapping.
 */
abstract class Vehicle {
	public String plate;
	public Integer wheels;
}

class Car extends Vehicle {
}
