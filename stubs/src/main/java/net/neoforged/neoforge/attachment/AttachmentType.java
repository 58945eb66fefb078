// Stand-in for net.neoforged.neoforge.attachment.AttachmentType of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.attachment;

public class AttachmentType<T> {
}
