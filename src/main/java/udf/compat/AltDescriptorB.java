/*
 * Declares an empty public subclass of m1.Descriptor that adds no members of its own.
 */
package udf.compat;

public class AltDescriptorB extends m1.Descriptor
{
}
