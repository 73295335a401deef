package cool.taomu.software.fig.asm.generate;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * ASM动态类生成
 *
 */
public class GenerateUtils {

	/**
	 * Adds methods to the class being written.
	 */
	@FunctionalInterface
	public interface Asm {
		void accept(ClassVisitor classVisitor, Class<?> superClass, Method[] methods);
	}

	/**
	 * Writes a public class extending superClass, with a public no-argument constructor, and the
	 * methods that asm adds.
	 * 
	 * @param className 类名
	 * @param superClass 父类
	 * @param methods handed on to asm
	 * @param asm 生成方法
	 * @return class文件的字节
	 */
	public byte[] gen(String className, Class<?> superClass, Method[] methods, Asm asm) {
		ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
		String superName = Type.getInternalName(superClass);
		classWriter.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, className.replace('.', '/'), null,
				superName, null);
		org.objectweb.asm.commons.Method init = org.objectweb.asm.commons.Method.getMethod("void <init>()");
		GeneratorAdapter ga = new GeneratorAdapter(Opcodes.ACC_PUBLIC, init, null, null, classWriter);
		ga.loadThis();
		ga.invokeConstructor(Type.getType(superClass), init);
		ga.returnValue();
		ga.endMethod();
		asm.accept(classWriter, superClass, methods);
		classWriter.visitEnd();
		return classWriter.toByteArray();
	}

	/**
	 * Emits an invokedynamic of the method's name and descriptor, bootstrapped by the owner's
	 * static bootstrap(Lookup, String, MethodType).
	 */
	public static void invokeDynamic(GeneratorAdapter ga, Class<?> owner, org.objectweb.asm.commons.Method method) {
		MethodType bootstrapType = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class,
				MethodType.class);
		Handle bootstrap = new Handle(Opcodes.H_INVOKESTATIC, Type.getInternalName(owner), "bootstrap",
				bootstrapType.toMethodDescriptorString(), false);
		ga.invokeDynamic(method.getName(), method.getDescriptor(), bootstrap);
	}
}
