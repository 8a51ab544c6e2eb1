/*
 * Declares an empty public subclass of n1.Descriptor that adds no members of its own.
 */
package udf.compat;

public class AltDescriptorA extends n1.Descriptor
{
}
