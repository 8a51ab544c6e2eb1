package m1;

/**
 * Base of udf.compat.AltDescriptorB; nothing adds members to it.
 */
public class Descriptor {
}
