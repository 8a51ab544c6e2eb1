package n1;

/**
 * Base of udf.compat.AltDescriptorA; nothing adds members to it.
 */
public class Descriptor {
}
