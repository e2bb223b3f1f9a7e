#!/usr/bin/env bash
# Run by Maven at process-resources: unpacks the AARs' classes into target/classes, links the app's
# and the AARs' resources with Debian's aapt into target/app.ap_, and compiles the R classes.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-unpacked target/gen
mkdir -p target/aar-unpacked target/gen target/classes
res=() packages=()
for aar in target/aars/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J target/gen -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find target/gen -name '*.java')
