/*
 * Generates, at compile time, a configuration wrapper class for each class annotated with
 * @Configuration. process rejects annotated elements that are not classes, reads the wrapper name
 * and folder from the annotation, and hands them with the model's package to generateWrapperClass.
 * That method uses JavaPoet to build a public final subclass of the model with the same members as
 * ExampleConfiguration, but using the annotation's folder. The result goes through the Filer, so
 * the compiler compiles it in a later round.
 */
package from.discorde.ucl.common.config.processors;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeSpec;

import from.discorde.ucl.common.config.annotations.Configuration;

import java.io.IOException;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

@SupportedAnnotationTypes("from.discorde.ucl.common.config.annotations.Configuration")
@SupportedSourceVersion(SourceVersion.RELEASE_21)
public class ModelProcessor extends AbstractProcessor {

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        Set<? extends Element> configElements = roundEnv.getElementsAnnotatedWith(Configuration.class);

        for (Element element : configElements) {
            // Target TYPE also admits interfaces, enums, records and annotation types, but only
            // ElementKind.CLASS passes because the wrapper must extend the model; the others are
            // reported and skipped.
            if (element.getKind() != ElementKind.CLASS) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "@Configuration can only be applied to classes"
                );
                continue;
            }

            // The kind check guarantees this cast holds; processors can read the annotation here
            // even though it has SOURCE retention.
            TypeElement typeElement = (TypeElement) element;
            Configuration config = typeElement.getAnnotation(Configuration.class);

            // Neither member has a default, so every use must supply both: wrapperName becomes the
            // generated simple class name, folder the subdirectory under the config directory.
            String wrapperName = config.wrapperName();
            String folder = config.folder();

            // The wrapper goes into the model's package, which is what ClassName.get(packageName,
            // wrapperName) refers to; for model a.b.Model with wrapperName "Cfg" and folder
            // "mymod" the result is a.b.Cfg reading <config dir>/mymod/config.json.
            String packageName = processingEnv.getElementUtils()
                    .getPackageOf(typeElement)
                    .getQualifiedName()
                    .toString();

            try {
                // An IOException, such as the Filer refusing a second file of the same name,
                // becomes an error for this element only, and the other classes are still
                // generated.
                generateWrapperClass(typeElement, wrapperName, folder, packageName);
            } catch (IOException e) {
                processingEnv.getMessager().printMessage(
                        Diagnostic.Kind.ERROR,
                        "Error generating config: " + e.getMessage()
                );
            }
        }
        // Returning true claims the annotation, so no later processor is asked to handle it.
        return true;
    }

    private void generateWrapperClass(TypeElement modelClass,
                                      String wrapperName,
                                      String folder,
                                      String packageName) throws IOException {
        // Déclaration des types nécessaires
        ClassName gson = ClassName.get("com.google.gson", "Gson");
        // Types are named by string, so the processor itself needs no Gson; $T turns them into
        // imports, so the generated file needs Gson on its compile classpath.
        ClassName gsonBuilder = ClassName.get("com.google.gson", "GsonBuilder");
        ClassName path = ClassName.get("java.nio.file", "Path");
        ClassName paths = ClassName.get("java.nio.file", "Paths");
        ClassName files = ClassName.get("java.nio.file", "Files");
        ClassName standardCharsets = ClassName.get("java.nio.charset", "StandardCharsets");
        ClassName reader = ClassName.get("java.io", "Reader");
        ClassName writer = ClassName.get("java.io", "Writer");

        // Construction de la classe wrapper
        TypeSpec.Builder classBuilder = TypeSpec.classBuilder(wrapperName)
                .addModifiers(Modifier.PUBLIC, Modifier.FINAL)
                .superclass(ClassName.get(modelClass))
                .addJavadoc("Configuration générée automatiquement\n" +
                        "Model: $L\n" +
                        "Dossier config: $L\n", modelClass.getSimpleName(), folder);

        // Gson (static final)
        FieldSpec gsonField = FieldSpec.builder(gson, "GSON", Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL)
                .initializer(CodeBlock.builder()
                        .add("new $T()\n", gsonBuilder)
                        .add(".setPrettyPrinting()\n")
                        .add(".serializeNulls()\n")
                        .add(".create()")
                        .build())
                .build();
        classBuilder.addField(gsonField);

        // Constructeur privé
        classBuilder.addMethod(MethodSpec.constructorBuilder()
                .addModifiers(Modifier.PRIVATE)
                .build());

        // createAndLoad() méthode principale
        MethodSpec createAndLoad = MethodSpec.methodBuilder("createAndLoad")
                .addModifiers(Modifier.PUBLIC, Modifier.STATIC)
                .returns(ClassName.get(packageName, wrapperName))
                .addStatement("$T configDir = getConfigDir()", path)
                .addStatement("$T file = configDir.resolve($S).resolve($S)", path, folder, "config.json")
                .addStatement("$L config = load(file)", wrapperName)
                .addStatement("save(file, config)")
                .addStatement("return config")
                .build();
        // Saving straight after loading writes out the defaults from the model's field
        // initializers for a new file or for fields missing from an older one; Gson builds the
        // object through the private no-argument constructor, so those initializers run first.
        classBuilder.addMethod(createAndLoad);

        // getConfigDir() avec plus de logique (Fabric + NeoForge)
        MethodSpec.Builder getConfigDirBuilder = MethodSpec.methodBuilder("getConfigDir")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(path);

        // Charger dynamiquement FabricLoader
        getConfigDirBuilder.addComment("Essaie Fabric d'abord (avec reflection pour pas dépendre de Fabric à la compilation)");
        // Each try returns on success; the empty catch lets a missing loader class or failed
        // reflective call fall through to the next source.
        getConfigDirBuilder.beginControlFlow("try")
                .addStatement("Class<?> fabricLoader = Class.forName($S)", "net.fabricmc.loader.api.FabricLoader")
                .addStatement("Object instance = fabricLoader.getMethod($S).invoke(null)", "getInstance")
                .addStatement("return ($T) fabricLoader.getMethod($S).invoke(instance)", path, "getConfigDir")
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow();

        // Charger dynamiquement FMLPaths
        getConfigDirBuilder.addComment("Essaie NeoForge (avec reflection)");
        getConfigDirBuilder.beginControlFlow("try")
                .addStatement("Class<?> fmlPaths = Class.forName($S)", "net.neoforged.fml.loading.FMLPaths")
                .addStatement("Object configDir = fmlPaths.getField($S).get(null)", "CONFIGDIR")
                .addStatement("return ($T) configDir.getClass().getMethod($S).invoke(configDir)", path, "get")
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow();

        // Fallback ".minecraft/config"
        getConfigDirBuilder.addComment("Fallback: .minecraft/config");
        // Reached only when both lookups fail; with user.home /home/u this yields
        // /home/u/.minecraft/config.
        getConfigDirBuilder.addStatement("return $T.get(System.getProperty($S)).resolve($S).resolve($S)", paths, "user.home", ".minecraft", "config");

        classBuilder.addMethod(getConfigDirBuilder.build());

        // load() méthode
        MethodSpec load = MethodSpec.methodBuilder("load")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .returns(ClassName.get(packageName, wrapperName))
                .addParameter(path, "file")
                .beginControlFlow("try")
                .addStatement("$T.createDirectories(file.getParent())", files)
                .beginControlFlow("if (!$T.exists(file))", files)
                .addStatement("return new $L()", wrapperName)
                .endControlFlow()
                .beginControlFlow("try ($T r = $T.newBufferedReader(file, $T.UTF_8))", reader, files, standardCharsets)
                .addStatement("$L loaded = GSON.fromJson(r, $L.class)", wrapperName, wrapperName)
                .addStatement("return loaded != null ? loaded : new $L()", wrapperName)
                .endControlFlow()
                .nextControlFlow("catch (Exception e)")
                .beginControlFlow("if ($T.exists(file))", files)
                .addStatement("throw new IllegalStateException($S + file, e)", "Cannot read config file ")
                .endControlFlow()
                .addStatement("return new $L()", wrapperName)
                .endControlFlow()
                .build();
        // No file or a file Gson parses to null gives a fresh default instance; a failure while
        // the file exists throws, so createAndLoad never overwrites an unreadable file.
        classBuilder.addMethod(load);

        // save(Path file, wrapper config) static
        MethodSpec saveStatic = MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
                .addParameter(path, "file")
                .addParameter(ClassName.get(packageName, wrapperName), "config")
                .beginControlFlow("try")
                .addStatement("$T.createDirectories(file.getParent())", files)
                .beginControlFlow("try ($T w = $T.newBufferedWriter(file, $T.UTF_8))", writer, files, standardCharsets)
                .addStatement("GSON.toJson(config, w)")
                .endControlFlow()
                .nextControlFlow("catch (Exception ignored)")
                .endControlFlow()
                .build();
        // Every exception here is swallowed, so a failed write is silent to the caller.
        classBuilder.addMethod(saveStatic);

        // save() public instance
        MethodSpec saveInstance = MethodSpec.methodBuilder("save")
                .addModifiers(Modifier.PUBLIC)
                .addStatement("$T configDir = getConfigDir()", path)
                .addStatement("$T file = configDir.resolve($S).resolve($S)", path, folder, "config.json")
                .addStatement("save(file, this)")
                .build();
        // The path is recomputed on each call, so it matches createAndLoad's file only while the
        // detected config directory stays the same.
        classBuilder.addMethod(saveInstance);

        // Générer le fichier
        JavaFile javaFile = JavaFile.builder(packageName, classBuilder.build())
                .indent("    ")
                .build();

        javaFile.writeTo(processingEnv.getFiler());
    }
}
