#!/bin/bash
# Run by Maven in generate-sources, after it has copied the AARs to target/aar and target/test-aar.
# Maven puts no AAR on a class path: their classes are unpacked into target/classes (test ones into
# target/test-classes), and their res/ goes with src/main/res to Debian's aapt, which builds the
# resource apk that Robolectric loads and the R classes of the libraries. The R classes of
# com.evrovo.condo and androidx.fragment are checked in and stay the ones compiled.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r && mkdir -p aar-x generated-sources/r classes test-classes/com/android/tools
res=(-S ../src/main/res)
packages=
for aar in aar/*.aar test-aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [[ $aar == test-aar/* ]] && out=test-classes || out=classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    # Test AARs bring classes only; their resources and R classes are not the app's.
    [[ $out == test-classes ]] && continue
    if [ -d "$dir/res" ]; then
        # aapt1 does not take the <id name="…"/> shorthand.
        sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values*/*.xml
        res+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    if [[ -s $dir/R.txt && $package != androidx.fragment ]]; then
        packages+=${packages:+:}$package
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J generated-sources/r --extra-packages "$packages" -F app.ap_
rm generated-sources/r/com/evrovo/condo/R.java
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/app.ap_
android_merged_manifest=$(dirname "$PWD")/src/main/AndroidManifest.xml
android_custom_package=com.evrovo.condo
END
