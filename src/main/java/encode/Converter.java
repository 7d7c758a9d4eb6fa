package encode;

/**
 * Only the type of an unused field in AcGoogleMap.
 */
public class Converter {
}
